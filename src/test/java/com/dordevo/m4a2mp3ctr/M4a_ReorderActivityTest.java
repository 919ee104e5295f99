/*
 * Drives the check screen, which shows the files placed in M4a_M4ALIstActivity.checkedList, and
 * the conversion to mp3. Listing, playing, deleting with a confirm, and back all run in
 * Robolectric alone. The conversion test writes real m4a files with the host's ffmpeg and checks
 * the outputs with ffprobe, so both tools must be on the PATH.
 */
package com.dordevo.m4a2mp3ctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevo.m4a2mp3ctr.activity.M4a_M4ALIstActivity;
import com.dordevo.m4a2mp3ctr.activity.M4a_Mp3ListActivity;
import com.dordevo.m4a2mp3ctr.activity.M4a_ReorderActivity;
import com.dordevo.m4a2mp3ctr.model.M4a_M4aFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/** The check screen, and converting the selection to mp3. */
public class M4a_ReorderActivityTest extends AppTest {

    /**
     * Fills checkedList before building the activity, which has read the selection by the end of
     * setup. The date is left empty.
     */
    private M4a_ReorderActivity open(File... files) {
        for (File file : files) {
            M4a_M4ALIstActivity.checkedList.add(new M4a_M4aFile(file.getName(), file.getAbsolutePath(), ""));
            // The host's part: MediaPlayer learns each file's length from the test.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        M4a_ReorderActivity activity = Robolectric.buildActivity(M4a_ReorderActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Confirms the latest AppCompat alert and lets what it starts finish.
     */
    private void yes() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void listsTheSelectionRemovesOnDeletePlaysAndAsksOnBack() throws Exception {
        M4a_ReorderActivity activity = open(file("Music/a.m4a", 100, 2), file("Music/b.m4a", 100, 1));
        RecyclerView list = activity.findViewById(R.id.rcM4a);
        assertEquals("02 Files Selected", activity.txtCount.getText().toString());

        row(list, 0).findViewById(R.id.imgPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content", play.getData().getScheme());
        assertEquals("com.dordevo.m4a2mp3ctr.provider", play.getData().getAuthority());

        // Deleting asks first. After yes, the row goes, the count drops to one and b.m4a moves up.
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        yes();
        assertEquals("01 File Selected", activity.txtCount.getText().toString());
        assertEquals("b.m4a", ((TextView) row(list, 0).findViewById(R.id.txtName)).getText().toString());

        // Back also asks before leaving, and only the positive answer finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        yes();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingTheLastFileClosesTheScreen() throws Exception {
        M4a_ReorderActivity activity = open(file("Music/a.m4a", 100, 1));

        row(activity.findViewById(R.id.rcM4a), 0).findViewById(R.id.imgDelete).performClick();
        yes();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void convertsEachFileAtTheChosenBitrateAndSkipsOneThatFfmpegCannotRead() throws Exception {
        File bad = file("Music/broken.m4a", 100, 1);
        M4a_ReorderActivity activity = open(sine("Music/first.m4a"), bad, sine("Download/second.take.m4a"));
        // This is registered after open(), so from then on a MediaPlayer given this path throws
        // IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException());

        activity.txtNext.performClick();
        android.app.AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Audio quality as per bitrate", shadowOf(quality).getTitle().toString());
        // Item 3 is the choice that gives the 128k names checked below.
        quality.getListView().setItemChecked(3, true);
        quality.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted main-thread work so the progress dialog exists before settle() runs the
        // conversion.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        settle();

        // The progress counts all three files, the skipped one included.
        assertEquals("Converting.. 100% 3/3", shadowOf(progress).getMessage().toString());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "M4a to Mp3 Converter");
        // Output names keep everything before the .m4a extension and append the bitrate, so
        // second.take.m4a gives second.take128k.mp3. ffprobe prints "mp3,<bits per second>", so
        // the prefix "mp3,12" means an mp3 at 120 to 129 kbit/s.
        for (String name : new String[]{"first128k.mp3", "second.take128k.mp3"}) {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name,bit_rate",
                    "-of", "csv=p=0", new File(folder, name).getPath()).start();
            String format = new String(probe.getInputStream().readAllBytes()).trim();
            assertTrue(name + ": " + format, format.startsWith("mp3,12"));
        }
        // The unreadable file leaves no output behind.
        assertFalse(new File(folder, "broken128k.mp3").exists());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(M4a_Mp3ListActivity.class.getName(), next.getComponent().getClassName());
        // When done, the screen starts the mp3 list with FLAG_ACTIVITY_CLEAR_TASK, which clears
        // the task beneath it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** A three-second m4a that ffmpeg makes. */
    private static File sine(String path) throws Exception {
        // The file is written under the external storage directory, like file(). ffmpeg's lavfi
        // input makes a 440 Hz tone, and the .m4a name picks the container, with AAC audio.
        // inheritIO shows ffmpeg's errors in the test output, and exit code 0 proves it ran.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        int code = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                "-c:a", "aac", file.getPath()).inheritIO().start().waitFor();
        assertEquals(0, code);
        return file;
    }
}
