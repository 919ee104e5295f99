/*
 * Records each launch in the "app_rater" preferences, then shows the rate-us dialog with the
 * caller's layout and theme. Later only dismisses it. Rate counts the tap and opens the app's
 * store page, and falls back to the web page when no app takes the market scheme.
 */
package com.dordevo.m4a2mp3ctr.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The rate-us dialog. It keeps the "app_rater" preferences that M4a_Mp3ListActivity.rateAppDialog
 * reads to decide when to offer it again.
 */
public class M4a_AppRater {

    public static void app_launched(Context context, int layoutId, int themeId, int laterId, int rateId) {
        SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        // Zero is the default for a missing key, so the first launch time is written once and kept
        // after that.
        if (prefs.getLong("first_launch_date_time", 0) == 0) {
            editor.putLong("first_launch_date_time", now);
        }
        editor.putLong("launch_date_time", now);
        editor.putInt("total_launch_count", prefs.getInt("total_launch_count", 0) + 1);
        // apply() writes to disk in the background, and the prefs object already holds the new
        // values.
        editor.apply();

        Dialog dialog = new Dialog(context, themeId);
        dialog.setContentView(layoutId);
        dialog.findViewById(laterId).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(rateId).setOnClickListener(view -> {
            prefs.edit().putInt("rate_count", prefs.getInt("rate_count", 0) + 1).apply();
            String id = context.getPackageName();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            }
            dialog.dismiss();
        });
        dialog.show();
    }
}
