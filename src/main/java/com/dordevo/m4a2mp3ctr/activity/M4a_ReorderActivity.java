/*
 * Shows the files picked on the previous screen, held in the static checkedList of
 * M4a_M4ALIstActivity, and on Convert asks for an MP3 bitrate. It then converts the files one
 * after another with mobile-ffmpeg on a background AsyncTask. The conversion walks checkedList
 * through the shared index field and recurses from one file to the next whatever the return code.
 * Meanwhile a statistics callback writes the percentage and file number into the progress dialog
 * on the UI thread. When the task ends it waits one second, clears the selection, opens the MP3
 * list as a new task, dismisses the dialog, tries the interstitial ad and finishes.
 */
package com.dordevo.m4a2mp3ctr.activity;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.dordevo.m4a2mp3ctr.R;
import com.dordevo.m4a2mp3ctr.adapter.M4a_M4aAdapter;
import com.dordevo.m4a2mp3ctr.utils.StorageUtils;
import com.dordevo.m4a2mp3ctr.view.SaveAsDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import java.io.File;

public class M4a_ReorderActivity extends AppCompatActivity {

    ImageView imgFolder, imgBack;
    public M4a_M4aAdapter m4aM4AAdapter;
    public TextView txtNext;
    RecyclerView rcM4a;
    RelativeLayout layoutCount;
    public TextView txtCount;
    File input;
    String quality;
    Toolbar toolbar;
    /**
     * Position in checkedList of the file being converted; doInBackground starts from it and
     * m4aToMp3 advances it once per file.
     */
    int index = 0;
    ProgressDialog progressDialog;
    long mLastClickTime = 0;
    private AdManagerAdView adView;
    private FrameLayout adContainerView;
    /**
     * Holds a loaded interstitial until it is shown; null while loading, after a failed load, or
     * once the ad has been shown.
     */
    private AdManagerInterstitialAd mAdManagerInterstitialAd;
    String TAG = "Full_ads";
    /**
     * fileNumber and audioLength are written by m4aToMp3 on the background thread and read by the
     * statistics callback for the progress text.
     */
    int fileNumber = 0;
    int audioLength = 0;

    private void loadInterstitialAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Loading is asynchronous; the field is set only when the callback reports success.
        AdManagerInterstitialAd.load(this, getString(R.string.ad_manager_interstitial), adRequest, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        mAdManagerInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mAdManagerInterstitialAd = null;
                    }
                });
    }

    private void showInterstitialAd() {
        // If no ad has loaded yet, nothing is shown and the call only logs.
        if (mAdManagerInterstitialAd != null) {
            mAdManagerInterstitialAd.show(this);
            mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the field once shown means the same ad object is never shown twice.
                    mAdManagerInterstitialAd = null;

                    Log.d(TAG, "The ad was shown.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "The ad failed to show.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "The ad was dismissed.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4a_activity_reorder);

        loadBannerAds();
        loadInterstitialAd();
        initView();
        initProgress();
        toolbarSetup();
        loadData();
        // The white ripple is drawn over the button's own background.
        txtNext.setBackground(M4a_Mp3ListActivity.getBackgroundDrawable(Color.WHITE,
                getResources().getDrawable(R.drawable.select_button_bg)));

        setSelectedText();
        txtNext.setText("Convert");
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Conversion needs at least one selected file; with an empty selection only a
                // toast appears.
                if (M4a_M4ALIstActivity.checkedList.size() > 0) {
                    showQualityAlert();
                } else {
                    Toast.makeText(M4a_ReorderActivity.this, "Select at least one video", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void initProgress() {
        progressDialog = new ProgressDialog(this);
        // Back and outside touches cannot close the dialog, so it stays up until the delayed
        // runnable in onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait...");
    }

    private void initView() {
        layoutCount = findViewById(R.id.layoutCount);
        txtCount = findViewById(R.id.txtCount);
        imgFolder = findViewById(R.id.imgFolder);
        txtNext = findViewById(R.id.txtNext);
        rcM4a = findViewById(R.id.rcM4a);
        toolbar = findViewById(R.id.layoutActionBar);
    }

    private void toolbarSetup() {
        setSupportActionBar(toolbar);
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

    public void loadData() {
        // The adapter is built over the static selection list from the previous screen, so this
        // screen shows exactly that selection.
        m4aM4AAdapter = new M4a_M4aAdapter(M4a_M4ALIstActivity.checkedList, M4a_ReorderActivity.this, true);
        rcM4a.setVerticalScrollBarEnabled(true);
        rcM4a.setLayoutManager(new LinearLayoutManager(M4a_ReorderActivity.this));
        rcM4a.setAdapter(m4aM4AAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The count is zero-padded below ten: 1 gives "01 File Selected", 7 gives "07 Files Selected",
     * 12 gives "12 Files Selected". A count of 0 hides layoutCount.
     */
    public void setSelectedText() {
        int size = M4a_M4ALIstActivity.checkedList.size();
        if (size > 0) {
            layoutCount.setVisibility(View.VISIBLE);
        } else {
            layoutCount.setVisibility(View.GONE);
        }
        if (size < 10) {
            if (size == 1) {
                txtCount.setText("0" + size + " File Selected");
            } else {
                txtCount.setText("0" + size + " Files Selected");
            }
        } else {
            txtCount.setText(size + " Files Selected");
        }

    }

    private void showQualityAlert() {

        // The order of these labels matters: positions 0 to 6 are turned into bitrates by
        // getQuality, from 320k down to 24k.
        String[] audioQuality = {"320 Kbps", "256 Kbps", "192 Kbps", "128 Kbps","96 Kbps", "56 Kbps", "24 Kbps"};
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("Audio quality as per bitrate")
                .setSingleChoiceItems(audioQuality, 0, null)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        // The checked position is read from the dialog's list; with item 0
                        // preselected it is 320 Kbps unless the user picks another.
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        progressDialog.show();
                        // The task gets the bitrate string, for example "128k" for position 3; the
                        // file paths come from checkedList.
                        new AudioConverter("", getQuality(selectedPosition)).execute();
                    }
                })
                .show();
        // getButton returns a button only after show(), so the colour is set on the dialog already
        // displayed.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_toolbar));
    }

    private void showFileNameDialog(final String quality) {
        SaveAsDialog saveAsDialog = new SaveAsDialog(this);
        saveAsDialog.setSaveFile(new SaveAsDialog.OnSaveFileName() {
            @Override
            public void onSaveFile(String fileName) {
                File file = new StorageUtils(M4a_ReorderActivity.this).storeToDirectory(getResources().getString(R.string.app_name), fileName + ".mp3");
                if (file.exists()) {

                } else {

                }
            }
        });

    }

    /**
     * Converts one file synchronously, because FFmpeg.execute blocks, then recurses into the next
     * index. The recursion depth therefore grows with the number of selected files. It runs on the
     * AsyncTask's background thread and ends by clearing checkedList after the last file.
     */
    private void m4aToMp3(String filePath, String quality) {
        input = new File(filePath);
        // fileNumber is the 1-based position shown in the progress text, for example "2/5" while
        // index is 1.
        fileNumber = index + 1;
        this.quality = quality;
        // The output name is the input name without its last extension, plus the bitrate, plus
        // ".mp3", for example "song.m4a" at 128k becomes "song128k.mp3". The input name has to
        // contain a dot, or substring throws.
        final File finalOutputFile = new StorageUtils(this).
                storeToDirectory(getResources().getString(R.string.app_name),
                        input.getName().substring(0, input.getName().lastIndexOf(".")) + quality + ".mp3");

        String outputPath = finalOutputFile.getAbsolutePath();
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
        // The duration in milliseconds is the denominator for the progress percentage in the
        // statistics callback; a file that the player cannot open has none.
        audioLength = mp == null ? 0 : mp.getDuration();
        if (mp != null)
            mp.release();

        // "-y" lets ffmpeg overwrite an existing output file without prompting; "-b:a" sets the
        // audio bitrate.
        String cmd[] = {"-y", "-i", filePath, "-b:a", quality, outputPath};
        int rc = FFmpeg.execute(cmd);
        if (rc == RETURN_CODE_SUCCESS) {
            Log.d(Config.TAG, "Command execution completed successfully.");

            // On success the index moves on and the next file is converted; after the last one the
            // selection is cleared.
            index++;
            if (index < M4a_M4ALIstActivity.checkedList.size()) {
                Log.d("converting", index + " " + M4a_M4ALIstActivity.checkedList.size());
                m4aToMp3(M4a_M4ALIstActivity.checkedList.get(index).getFilePath(), quality);
            } else {
                M4a_M4ALIstActivity.checkedList.clear();
            }
        } else if (rc == RETURN_CODE_CANCEL) {
            Log.d(Config.TAG, "Command execution cancelled by user.");
            index++;
            if (index < M4a_M4ALIstActivity.checkedList.size()) {
                Log.d("converting", index + " " + M4a_M4ALIstActivity.checkedList.size());
                m4aToMp3(M4a_M4ALIstActivity.checkedList.get(index).getFilePath(), quality);
            } else {
                M4a_M4ALIstActivity.checkedList.clear();
            }
        } else {
            Log.i(Config.TAG, String.format("Command execution failed with rc=%d and the output below.", rc));
            // After a failure the ffmpeg output is logged at INFO level, and the loop still moves
            // on to the next file.
            Config.printLastCommandOutput(Log.INFO);
            index++;
            if (index < M4a_M4ALIstActivity.checkedList.size()) {
                Log.d("converting", index + " " + M4a_M4ALIstActivity.checkedList.size());
                m4aToMp3(M4a_M4ALIstActivity.checkedList.get(index).getFilePath(), quality);
            } else {
                M4a_M4ALIstActivity.checkedList.clear();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back always asks for confirmation rather than closing directly.
        showExitPopup();
    }

    /**
     * Raw AsyncTask whose input and quality fields shadow the activity's fields of the same names
     * inside this class.
     */
    public class AudioConverter extends AsyncTask {
        String input, quality;

        public AudioConverter(String input, String quality) {
            this.input = input;
            this.quality = quality;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // The callback is registered globally on Config each time the task runs; ffmpeg
            // reports statistics through it while execute is running.
            Config.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(Statistics newStatistics) {

                    // Statistics time and audioLength are both in milliseconds. For example, 30000
                    // of 120000 gives 25%, and the value is capped at 100.
                    float time = newStatistics.getTime();
                    // If audioLength is 0, a time above 0 gives Infinity, which the int cast turns
                    // into Integer.MAX_VALUE and the cap below turns into 100. A time of 0 gives
                    // NaN, which casts to 0.
                    int progress = (int) ((time / audioLength) * 100);

                    Log.d(Config.TAG, String.format("frame: %d, time: %d",
                            newStatistics.getVideoFrameNumber(), newStatistics.getTime()));
                    Log.d(Config.TAG, String.format("Quality: %f, time: %f",
                            newStatistics.getVideoQuality(), newStatistics.getVideoFps()));

                    if (progress > 100) progress = 100;
                    Log.d("mobile-ffmpeg", "Progress: " + progress + " " + fileNumber);
                    // Once checkedList is cleared after the last file, updates stop, so the text
                    // never shows a total of 0.
                    if (M4a_M4ALIstActivity.checkedList.size() != 0) {
                        int finalProgress = progress;
                        // Statistics arrive off the UI thread, and the dialog may only be changed
                        // on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Produces text such as "Converting.. 42%  2/5" while the second
                                // of five files is converted.
                                progressDialog.setMessage("Converting.. " + finalProgress + "%  " + fileNumber + "/" + M4a_M4ALIstActivity.checkedList.size());
                            }
                        });
                    }
                }
            });

            // Starts at the current index and returns only after every remaining file is done,
            // because m4aToMp3 recurses through them.
            m4aToMp3(M4a_M4ALIstActivity.checkedList.get(index).getFilePath(), quality);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The index has advanced once per file, so five files converted from position 0 give
            // "5/5".
            progressDialog.setMessage("Converting.. 100% " + index + "/" + index);
            Log.d("postExec", "Converting.. 100%" + " " + index + "/" + index);
            // onPostExecute runs on the main thread, so this Handler posts the runnable back there
            // one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    M4a_M4ALIstActivity.checkedList.clear();
                    // The MP3 list becomes the only activity of a new task; finish below then
                    // closes this screen.
                    startActivity(new Intent(getApplicationContext(), M4a_Mp3ListActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    progressDialog.dismiss();
                    // Runs after the progress dialog is dismissed and shows an ad only if one
                    // finished loading.
                    showInterstitialAd();
                    finish();
                }
            }, 1000);

        }
    }

    private void showExitPopup() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage("Are you sure you want to clear selection?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes just finishes this screen; No closes the dialog and stays.
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    /**
     * Maps positions 0 to 6 onto ffmpeg bitrate strings. Any other value, including -1 when no
     * item is checked, falls through to "320k".
     */
    private String getQuality(int selectedPosition)
    {
        if (selectedPosition == 6)
            return "24k";
       else if (selectedPosition == 5)
            return "56k";
        else if (selectedPosition == 4)
            return "96k";
        else if (selectedPosition == 3)
            return "128k";
        else if (selectedPosition == 2)
            return "192k";
        else if (selectedPosition == 1)
            return "256k";
        else
            return "320k";
    }

    private void loadBannerAds() {
        MobileAds.initialize(this);

        // Find the ad container.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdManagerAdView(this);
        // The banner's ad unit id is read from resources, as in the MP3 list screen.
        adView.setAdUnitId(this.getResources().getString(R.string.ad_manager_banner));
        adContainerView.addView(adView);
        loadBanner();
    }

    private void loadBanner() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The adaptive size is offered first, with the standard banner size as an alternative.
        adView.setAdSizes(adSize,AdSize.BANNER);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Pixel width divided by density gives the width in dp, the unit the adaptive banner size
        // expects.
        float adWidth = outMetrics.widthPixels / outMetrics.density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidth);
    }


}
