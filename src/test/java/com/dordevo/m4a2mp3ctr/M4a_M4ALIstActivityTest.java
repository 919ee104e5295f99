/*
 * Drives the m4a list screen over files written into the test's external storage. It covers
 * listing and its empty state, search, selection with the select-all box, Next, and the file
 * picker. Each test opens the screen with open(), which also runs its loading, and reads rows
 * through the RecyclerView. Selection is read back through the static checkedList, which AppTest
 * empties before each test.
 */
package com.dordevo.m4a2mp3ctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevo.m4a2mp3ctr.activity.M4a_M4ALIstActivity;
import com.dordevo.m4a2mp3ctr.activity.M4a_ReorderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The m4a list, its search, selection, Next and the picker. */
public class M4a_M4ALIstActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume. settle() then runs the
     * background load and whatever it posts, so the rows exist on return.
     */
    private M4a_M4ALIstActivity open() {
        M4a_M4ALIstActivity activity = Robolectric.buildActivity(M4a_M4ALIstActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Joins the row names with single spaces in adapter order, so an empty list gives an empty
     * string.
     */
    private static String names(M4a_M4ALIstActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rcM4a);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(((TextView) row(list, i).findViewById(R.id.txtName)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void listsExistingM4aFilesNewestFirstWithDateAndSize() throws Exception {
        // This file is 1536 bytes and 48 hours old. The assertions expect it to be listed, while
        // the 10-byte empty.m4a and song.mp3 stay out.
        file("Music/old.m4a", 1536, 48);
        File newest = file("Download/new.m4a", 2048, 1);
        file("Music/empty.m4a", 10, 2);
        file("Music/song.mp3", 4096, 0);

        M4a_M4ALIstActivity activity = open();

        // new.m4a (1 hour old) comes before old.m4a (48 hours), so rows run newest first.
        assertEquals("new.m4a old.m4a", names(activity));
        View first = row(activity.findViewById(R.id.rcM4a), 0);
        // The expected date is formatted from the file's own time, so the check holds in any time
        // zone. 2048 bytes shows as 2.0 KB.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(newest.lastModified()));
        assertEquals(date + ", 2.0 KB", ((TextView) first.findViewById(R.id.txtDateSize)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.imgSearch));
        assertEquals(View.GONE, visibility(activity, R.id.lauoutEmpty));
    }

    @Test
    public void noFileShowsTheEmptyViewAndHidesSearchAndSelectAll() {
        M4a_M4ALIstActivity activity = open();

        // With no rows, the empty view shows and search and select-all are hidden.
        assertEquals(View.VISIBLE, visibility(activity, R.id.lauoutEmpty));
        assertEquals(View.GONE, visibility(activity, R.id.imgSearch));
        assertEquals(View.GONE, visibility(activity, R.id.cbSelectAll));
    }

    @Test
    public void searchFiltersByNameInAnyCaseAndBackRestoresTheList() throws Exception {
        file("Music/Beach.m4a", 100, 2);
        file("Music/rain.m4a", 100, 1);
        M4a_M4ALIstActivity activity = open();
        EditText search = activity.findViewById(R.id.txtSearch);

        activity.findViewById(R.id.imgSearch).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutSearch));
        // Matching ignores case: "bEACH" finds Beach.m4a, and a term with no match shows the empty
        // view.
        search.setText("bEACH");
        assertEquals("Beach.m4a", names(activity));
        search.setText("snow");
        assertEquals("", names(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lauoutEmpty));
        // The clear icon empties the search field.
        activity.findViewById(R.id.imgCLear).performClick();
        assertEquals("", search.getText().toString());

        search.setText("rain");
        // Back first closes the search and restores the full list, newest first: rain (1 hour)
        // then Beach (2 hours).
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.layoutSearch));
        assertEquals("rain.m4a Beach.m4a", names(activity));
    }

    @Test
    public void rowsAndBoxesSelectSelectAllTogglesAndBackAsksBeforeClearing() throws Exception {
        file("Music/a.m4a", 100, 3);
        file("Music/b.m4a", 100, 2);
        file("Music/c.m4a", 100, 1);
        M4a_M4ALIstActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rcM4a);
        TextView count = activity.findViewById(R.id.txtCount);
        CheckBox selectAll = activity.findViewById(R.id.cbSelectAll);

        // A row tap and a checkbox tap both select. The count is zero-padded to two digits and
        // singular for one file.
        tap(row(list, 0));
        assertEquals("01 File Selected", count.getText().toString());
        tap(row(list, 1).findViewById(R.id.cbChecked));
        assertEquals("02 Files Selected", count.getText().toString());
        assertFalse(selectAll.isChecked());

        // With one row still unselected, select-all is off. Its first click selects all three, and
        // the second clears the selection and hides the count bar.
        selectAll.performClick();
        assertEquals("03 Files Selected", count.getText().toString());
        assertTrue(selectAll.isChecked());
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.cbChecked)).isChecked());
        selectAll.performClick();
        assertEquals(0, M4a_M4ALIstActivity.checkedList.size());
        assertEquals(View.GONE, visibility(activity, R.id.layoutCount));

        tap(row(list, 2));
        // With a selection, back asks first. Confirming clears the selection and keeps the screen
        // open.
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to clear selection?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, M4a_M4ALIstActivity.checkedList.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nextNeedsASelectionAndOpensTheCheckScreenWithIt() throws Exception {
        file("Music/a.m4a", 100, 1);
        M4a_M4ALIstActivity activity = open();

        // With nothing selected, Next only shows a toast, whose text has two spaces, and starts
        // nothing.
        activity.txtNext.performClick();
        assertEquals("Select at least one m4a  file", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        tap(row(activity.findViewById(R.id.rcM4a), 0));
        // Lets the one-second tap guard pass before Next is tapped.
        settle();
        activity.txtNext.performClick();
        assertEquals(M4a_ReorderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The check screen reads the selection from this static list.
        assertEquals("a.m4a", M4a_M4ALIstActivity.checkedList.get(0).getFileName());
    }

    @Test
    public void aPickedM4aBecomesTheSelectionOtherFilesAndUnknownUrisAreRefused() throws Exception {
        File picked = file("Download/picked.m4a", 100, 1);
        file("Download/notes.txt", 100, 1);
        M4a_M4ALIstActivity activity = open();

        activity.findViewById(R.id.imgFolder).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The media documents provider names the file by its MediaStore _id.
        pick(activity, "content://com.android.providers.media.documents/document/audio%3A" + mediaId(activity, picked));
        assertEquals(M4a_ReorderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, M4a_M4ALIstActivity.checkedList.size());
        // The _id lookup resolves back to the file's absolute path, which becomes the only
        // selected entry.
        assertEquals(picked.getAbsolutePath(), M4a_M4ALIstActivity.checkedList.get(0).getFilePath());

        // A file uri is taken by its path.
        pick(activity, Uri.fromFile(picked).toString());
        assertEquals(M4a_ReorderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The id decodes to primary:Download/notes.txt. That path resolves but is not an m4a, so
        // it is refused.
        pick(activity, "content://com.android.externalstorage.documents/document/primary%3ADownload%2Fnotes.txt");
        assertEquals("Please Select m4a audio file", ShadowToast.getTextOfLatestToast());
        // No MediaStore row has _id 999, so no path resolves.
        pick(activity, "content://media/external/file/999");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns RESULT_OK with the uri as data to the activity, as if it came from the chooser the
     * folder icon started.
     */
    private void pick(Activity activity, String uri) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /**
     * Finds the MediaStore files row whose _data is the file's path and returns its _id. The file
     * must already be in that table, since the first row is read unchecked.
     */
    private static long mediaId(Activity activity, File file) {
        try (android.database.Cursor cursor = activity.getContentResolver().query(Uri.parse("content://media/external/file"),
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
