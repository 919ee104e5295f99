/*
 * Lists the MP3 files found in the app's storage folder, newest first, and hosts a banner ad.
 * onCreate loads the banner, binds the views, sets up the toolbar, then calls loadData, which
 * scans the folder and builds entries labelled with date and size. loadData hands the entries to
 * the adapter, or shows the empty layout when there are none. Selection state lives in static
 * fields of the adapter and in the static imgDelAll and checkAll views, which the back handler
 * resets before the activity is allowed to close. The delete icon forwards to the adapter's
 * multi-delete, with a one-second guard against repeated taps.
 */
package com.dordevo.m4a2mp3ctr.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevo.m4a2mp3ctr.R;
import com.dordevo.m4a2mp3ctr.adapter.M4a_Mp3Adapter;
import com.dordevo.m4a2mp3ctr.model.M4a_M4aFile;
import com.dordevo.m4a2mp3ctr.utils.M4a_AppRater;
import com.dordevo.m4a2mp3ctr.utils.StorageUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class M4a_Mp3ListActivity extends AppCompatActivity {

    RecyclerView rcMp3;
    /**
     * Static, so it is reachable without an instance of this activity; it holds the view bound by
     * whichever instance last ran initView.
     */
    public static ImageView imgDelAll;
    LinearLayout layoutEmpty;
    public TextView txtTitle, txtLong;
    public static CheckBox checkAll;
    ArrayList<M4a_M4aFile> mp3Files;
    M4a_Mp3Adapter m4aMp3Adapter;
    /**
     * Each step along this array stands for one more division by 1024; calculateProperFileSize
     * picks the entry by how many divisions it made.
     */
    String[] fileSizeUnits = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
    Toolbar toolbar;
    /**
     * Both formatter and calendar are reused for every file in loadData; the calendar is reset to
     * each file's modified time before formatting.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    Calendar calendar = Calendar.getInstance();
    /**
     * Elapsed-realtime stamp of the last accepted delete tap; starting at 0 lets the first tap
     * through.
     */
    long mLastClickTime = 0;
    private AdManagerAdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4a_activity_mp3_list);

        // initView has to run before loadData and the listener below, because both dereference the
        // views it binds.
        loadBannerAds();
        initView();
        toolbarSetup();
        loadData();
        imgDelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted one are dropped, so a double tap cannot
                // start two deletes.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                m4aMp3Adapter.deleteMultiple(M4a_Mp3ListActivity.this);
            }
        });
    }

    private void toolbarSetup() {
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar has been called
        // above.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        rcMp3 = findViewById(R.id.rcMp3);
        txtTitle = findViewById(R.id.Actiontitle);
        txtLong = findViewById(R.id.txtLong);
        checkAll = findViewById(R.id.checkAll);
        imgDelAll = findViewById(R.id.imgDelete);
        layoutEmpty = findViewById(R.id.lauoutEmpty);
        toolbar = findViewById(R.id.layoutActionBar);
    }

    /**
     * Rebuilds the list from disk on every call and replaces the adapter, so nothing from an
     * earlier call carries over.
     */
    public void loadData() {
        mp3Files = new ArrayList<>();
        File outputFolder = new StorageUtils(this).
                getCreateStorageDirectoryPath(getResources().getString(R.string.app_name));
        // listFiles gives null when the folder is not a readable directory; the list then stays
        // empty and the empty layout is shown.
        File[] mp3 = outputFolder.listFiles();
        if (mp3 != null) {
            for (int i = 0; i < mp3.length; i++) {
                // Only paths ending exactly in lower-case ".mp3" are kept; subfolders and other
                // files are skipped.
                if (mp3[i].getAbsolutePath().endsWith(".mp3")) {
                    calendar.setTimeInMillis(mp3[i].lastModified());
                    // The detail text is the day/month/year of the last modification, a comma,
                    // then the formatted size such as "3.46 MB".
                    M4a_M4aFile f = new M4a_M4aFile(mp3[i].getName(), mp3[i].getPath(),  simpleDateFormat.format(calendar.getTime()) + ", " + calculateProperFileSize(mp3[i].length()));
                    mp3Files.add(f);
                }
            }
        }

        // Sorts ascending by modification time, read again from disk for each comparison; the
        // reverse below then puts the newest file first.
        Collections.sort(mp3Files, new Comparator<M4a_M4aFile>() {
            @Override
            public int compare(M4a_M4aFile object1, M4a_M4aFile object2) {
                File file1 = new File(object1.getFilePath());
                File file2 = new File(object2.getFilePath());

                Long l1 = file1.lastModified();
                Long l2 = file2.lastModified();


                return l1.compareTo(l2);
            }
        });

        Collections.reverse(mp3Files);
        m4aMp3Adapter = new M4a_Mp3Adapter(mp3Files, M4a_Mp3ListActivity.this);
        rcMp3.setLayoutManager(new LinearLayoutManager(M4a_Mp3ListActivity.this));

        rcMp3.setAdapter(m4aMp3Adapter);
        // An empty result shows the empty layout and hides txtLong; a non-empty one shows the list
        // and may offer the rating dialog.
        if (mp3Files.size() < 1) {
            layoutEmpty.setVisibility(View.VISIBLE);
            txtLong.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
            txtLong.setVisibility(View.VISIBLE);
            rateAppDialog(M4a_Mp3ListActivity.this);
        }
    }

    /**
     * Reads the rating counters from the "app_rater" preferences, where missing counts default to
     * 1 and missing times to 0. A first-launch time of 0 means none is recorded, so the helper is
     * called at once. Otherwise it is called only when a day has passed since the stored launch
     * time and the launch count is at most 5, the never count at most 1 and the rate count at most
     * 2.
     */
    public void rateAppDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "app_rater", Context.MODE_PRIVATE);

        int launch_count = prefs.getInt("total_launch_count", 1);
        int neverAskSelected = prefs.getInt("never_count", 1);
        int isSelectedRate = prefs.getInt("rate_count", 1);
        long first_launch_date = prefs.getLong("first_launch_date_time", 0);
        long launch_date = prefs.getLong("launch_date_time", 0);

        if (first_launch_date == 0) {

            M4a_AppRater.app_launched(context, R.layout.m4a_rateus_dialog, 0
                    , R.id.txtLater, R.id.txtRate);
        } else {
            // 24*60*60*1000 is 86,400,000 ms, one day; this fits in an int before it is added to
            // the long.
            if (System.currentTimeMillis() >= launch_date +
                    (24 * 60 * 60 * 1000)) {
                if (launch_count <= 5) {
                    if ((neverAskSelected <= 1)) {
                        if ((isSelectedRate <= 2)) {
                            M4a_AppRater.app_launched(context, R.layout.m4a_rateus_dialog, 0
                                    , R.id.txtLater, R.id.txtRate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Divides by 1024 until the value drops below 1024, then rounds to two decimals. For 3,630,000
     * bytes: 3,630,000 becomes 3544.92 (KB), then 3.4618 (MB), and the loop stops at index 2,
     * giving "3.46 MB". The largest long is below 1024^7, so the loop always breaks by "EB" and
     * the index stays in range.
     */
    public String calculateProperFileSize(long bytes) {
        int index = 0;
        double byteDoubleValue = bytes;
        for (index = 0; index < fileSizeUnits.length; index++) {
            if (byteDoubleValue < 1024) {
                break;
            }
            byteDoubleValue = byteDoubleValue / 1024;
        }
        // Math.round returns a long and the division by 100.0 makes it a double, so whole values
        // print with ".0", as in "512.0 bytes" or "0.0 bytes".
        return Math.round(byteDoubleValue * 100) / 100.0 + " " + fileSizeUnits[index];
    }

    public static RippleDrawable getBackgroundDrawable(int pressedColor, Drawable drawable) {
        return new RippleDrawable(getPressedState(pressedColor), drawable, null);
    }

    public static ColorStateList getPressedState(int pressedColor) {
        // A single empty state set matches every state, so the list resolves to pressedColor
        // whatever the view's state.
        int[][] states = new int[][]{new int[]{}};
        int[] colors = new int[]{pressedColor};
        return new ColorStateList(states, colors);
    }

    @Override
    public void onBackPressed() {
        // While the adapter is in multi-select or select-all mode, back only leaves that mode:
        // flags are cleared, the pending delete set is emptied, the delete and check-all controls
        // are hidden and the rows redrawn.
        if (M4a_Mp3Adapter.multiSelect == 1 || M4a_Mp3Adapter.selectAll == 1) {

            M4a_Mp3Adapter.selectAll = 0;
            M4a_Mp3Adapter.multiSelect = 0;
            m4aMp3Adapter.notifyDataSetChanged();
            M4a_Mp3Adapter.deleteMp3.clear();
            imgDelAll.setVisibility(View.GONE);
            checkAll.setVisibility(View.GONE);

        } else {
            super.onBackPressed();
            // NEW_TASK with CLEAR_TASK makes the main activity the only one in a fresh task.
            startActivity(new Intent(getApplicationContext(),
                    M4a_MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    private void loadBannerAds() {
        MobileAds.initialize(this);

        // Find the ad container.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainerView.addView(adView);
        loadBanner();
    }

    private void loadBanner() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The adaptive size is offered first, with the standard banner size as an alternative the
        // ad may fill.
        adView.setAdSizes(adSize, AdSize.BANNER);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Pixel width divided by density gives the width in dp; for example 1080 px at density
        // 2.75 is about 392.7, cast to 392.
        float adWidth = outMetrics.widthPixels / outMetrics.density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidth);
    }
}
