/*
 * Opens the save-as dialog in a bare Robolectric activity, types a name, clicks save, and checks
 * that the listener got that name and the dialog closed.
 */
package com.dordevo.m4a2mp3ctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.dordevo.m4a2mp3ctr.view.SaveAsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The save-as dialog hands the typed name to its listener. */
public class SaveAsDialogTest extends AppTest {

    @Test
    public void savingHandsTheTypedNameToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> saved = new ArrayList<>();
        SaveAsDialog dialog = new SaveAsDialog(activity);
        // The list collects every name the dialog reports, in order.
        dialog.setSaveFile(saved::add);
        dialog.show();

        ((EditText) dialog.findViewById(R.id.txtFileName)).setText("holiday");
        dialog.findViewById(R.id.txtSave).performClick();

        // Comparing with a one-element list also proves that one save reports the name only once.
        assertEquals(List.of("holiday"), saved);
        assertFalse(dialog.isShowing());
    }
}
