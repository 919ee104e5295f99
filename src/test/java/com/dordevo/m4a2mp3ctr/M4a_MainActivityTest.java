/*
 * Opens the launcher once, checks the audio permission it asks for, and follows both buttons to
 * the screen each one starts.
 */
package com.dordevo.m4a2mp3ctr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dordevo.m4a2mp3ctr.activity.M4a_M4ALIstActivity;
import com.dordevo.m4a2mp3ctr.activity.M4a_MainActivity;
import com.dordevo.m4a2mp3ctr.activity.M4a_Mp3ListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher and its two buttons, and the app's start under Robolectric. */
public class M4a_MainActivityTest extends AppTest {

    @Test
    public void launcherOpensBothLists() {
        M4a_MainActivity main = Robolectric.buildActivity(M4a_MainActivity.class).setup().get();
        // READ_MEDIA_AUDIO is expected, so the test runs at API level 33 or above, where the
        // launcher asks for it instead of READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        main.findViewById(R.id.btnM4aList).performClick();
        // getNextStartedActivity takes the started intents in order, one per click.
        assertEquals(M4a_M4ALIstActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnMp3List).performClick();
        assertEquals(M4a_Mp3ListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
