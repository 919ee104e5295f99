/*
 * Drives the converted-mp3 screen over files written into the output folder. It covers
 * newest-first listing, play and share, the empty view, long-press selection and deletion from
 * disk, leaving selection with back, and when the rate-us dialog shows. Each open() builds a fresh
 * activity and runs its loading before the test reads rows.
 */
package com.dordevo.m4a2mp3ctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevo.m4a2mp3ctr.activity.M4a_MainActivity;
import com.dordevo.m4a2mp3ctr.activity.M4a_Mp3ListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The converted mp3 files, deleting them, and the rate-us dialog. */
public class M4a_Mp3ListActivityTest extends AppTest {
    /**
     * This path is relative to the external storage directory, which AppTest sets so that it is
     * the converter's folder under the public Music directory.
     */
    private static final String OUTPUT = "Music/M4a to Mp3 Converter/";

    private M4a_Mp3ListActivity open() {
        M4a_Mp3ListActivity activity = Robolectric.buildActivity(M4a_Mp3ListActivity.class).setup().get();
        settle();
        return activity;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void listsTheOutputFolderNewestFirstAndPlaysAndSharesThroughTheFileProvider() throws Exception {
        file(OUTPUT + "old128k.mp3", 1536, 30);
        // 5 * 1024 * 1024 bytes shows as 5.0 MB. notes.txt in the same folder is not listed.
        File newest = file(OUTPUT + "new320k.mp3", 5 * 1024 * 1024, 1);
        file(OUTPUT + "notes.txt", 100, 0);
        M4a_Mp3ListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rcMp3);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("new320k.mp3", name(list, 0));
        assertEquals("old128k.mp3", name(list, 1));
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(newest.lastModified()));
        assertEquals(date + ", 5.0 MB", ((TextView) row(list, 0).findViewById(R.id.txtDateSize)).getText().toString());

        // Play sends ACTION_VIEW with a content uri under the app's FileProvider authority, not a
        // file path.
        row(list, 0).findViewById(R.id.imgPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("com.dordevo.m4a2mp3ctr.provider", play.getData().getAuthority());

        // Share wraps a send intent in a chooser titled "Share Document...", and its stream is a
        // content uri whose path ends in the file name.
        row(list, 1).findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Document...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Uri shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", shared.getScheme());
        assertTrue(shared.getPath().endsWith("old128k.mp3"));
    }

    @Test
    public void noMp3ShowsTheEmptyView() {
        M4a_Mp3ListActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lauoutEmpty).getVisibility());
        // With no files, txtLong stays hidden.
        assertEquals(View.GONE, activity.txtLong.getVisibility());
    }

    @Test
    public void longPressSelectsAndTheDeleteIconRemovesTheFilesFromDisk() throws Exception {
        File a = file(OUTPUT + "a.mp3", 100, 3);
        File b = file(OUTPUT + "b.mp3", 100, 2);
        File c = file(OUTPUT + "c.mp3", 100, 1);
        M4a_Mp3ListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rcMp3);
        CheckBox checkAll = activity.findViewById(R.id.checkAll);
        View delete = activity.findViewById(R.id.imgDelete);

        // A long press enters selection mode, and the delete icon, checkAll and the row checkboxes
        // show.
        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.VISIBLE, checkAll.getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.cbChecked).getVisibility());
        // In selection mode a tap toggles the row. After the long press on the already selected
        // row 1, a tap still deselects it, leaving only row 0 selected.
        tap(row(list, 1));
        assertTrue(row(list, 1).isSelected());
        row(list, 1).performLongClick();
        tap(row(list, 1));
        assertFalse(row(list, 1).isSelected());

        // With one row selected, the prompt uses the singular wording.
        delete.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this file?", shadowOf(ask).getMessage().toString());
        ask.dismiss();
        // checkAll selects every row. Deselecting row 2 and then tapping it again, with a rebind
        // of all rows in between, brings checkAll back on.
        tap(checkAll);
        assertTrue(row(list, 2).isSelected());
        tap(row(list, 2));
        list.getAdapter().notifyDataSetChanged();
        tap(row(list, 2));
        assertTrue(checkAll.isChecked());
        // Lets the one-second tap guard pass before the delete icon is tapped.
        settle();
        delete.performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        // With more than one row selected, the prompt uses the plural wording, exact text
        // included.
        assertEquals("Are you sure you want to delete this files?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // Confirming deletes all three files from disk, empties the list and hides the delete
        // icon.
        assertFalse(a.exists() || b.exists() || c.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void backLeavesSelectionThenReturnsToTheLauncher() throws Exception {
        file(OUTPUT + "a.mp3", 100, 1);
        M4a_Mp3ListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rcMp3);

        row(list, 0).performLongClick();
        // The first back only leaves selection mode. The second finishes the screen and starts the
        // launcher.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.imgDelete).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cbChecked).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(M4a_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateDialogOnFirstVisitOpensTheStoreAndWaitsADayBeforeComingBack() throws Exception {
        file(OUTPUT + "a.mp3", 100, 1);
        M4a_Mp3ListActivity activity = open();
        // On the first visit, the rate-us dialog is already showing after open().
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());

        rate.findViewById(R.id.txtRate).performClick();
        assertFalse(rate.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Rate dismisses the dialog and opens the market uri built from the package name.
        assertEquals("market://details?id=com.dordevo.m4a2mp3ctr", store.getDataString());

        open();
        // Reopening straight away shows no new dialog.
        assertSame(rate, ShadowDialog.getLatestDialog());
        // Moving launch_date_time 25 hours back, past a day, makes the next visit show a fresh
        // dialog.
        activity.getSharedPreferences("app_rater", 0).edit().putLong("launch_date_time", System.currentTimeMillis() - 25 * 3600_000L).apply();
        open();
        assertNotSame(rate, ShadowDialog.getLatestDialog());
    }
}
