/*
 * Lists the .m4a audio files recorded in the device media store and lets the user choose files to
 * carry on to M4a_ReorderActivity, either by ticking rows or by picking one file through the
 * system picker. onCreate binds views, sets up the toolbar and progress dialog, then starts
 * LoadM4aTask; its background step fills m4aM4AFiles from a MediaStore query and its main-thread
 * step builds the adapter over that list. The user's choice lives in the static checkedList, which
 * setSelectedText points at the adapter's own selection list. Search mode, the select-all box and
 * back handling all read that shared selection, and a banner ad sits at the bottom.
 */
package com.dordevo.m4a2mp3ctr.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevo.m4a2mp3ctr.R;
import com.dordevo.m4a2mp3ctr.adapter.M4a_M4aAdapter;
import com.dordevo.m4a2mp3ctr.model.M4a_M4aFile;
import com.dordevo.m4a2mp3ctr.utils.RealPathUtil;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class M4a_M4ALIstActivity extends AppCompatActivity {

    /**
     * Stays null until LoadM4aTask finishes and loadData runs, which is why filter and
     * onBackPressed check it before use.
     */
    public M4a_M4aAdapter m4aM4AAdapter;
    /**
     * Full, unfiltered scan result, cleared and refilled on the background thread and then handed
     * by reference to the adapter in loadData.
     */
    public ArrayList<M4a_M4aFile> m4aM4AFiles = new ArrayList<>();
    ImageView imgCancel;
    ImageView imgSearch;
    private AdManagerAdView adView;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    CheckBox cbSelectAll;
    EditText txtSearch;
    TextView txtTitle;
    public TextView txtNext;
    LinearLayout layoutEmpty;
    /**
     * Indexed by how many times calculateProperFileSize divided by 1024, so position 0 is plain
     * bytes.
     */
    String[] fileSizeUnits = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
    RelativeLayout layoutCount;
    ImageView imgFolder;
    public TextView txtCount;
    ProgressDialog progressDialog;
    RelativeLayout layoutSearch;
    Toolbar toolbar;
    RecyclerView rcM4a;
    private FrameLayout adContainerView;
    /**
     * Shared by the Next and folder listeners, so a tap on either within 1000 ms of a tap on the
     * other is ignored as well.
     */
    long mLastClickTime = 0L;
    /**
     * Static, so it outlives this activity; after setSelectedText runs it refers to the same list
     * object as the adapter's checkedList, so clearing either clears both.
     */
    public static ArrayList<M4a_M4aFile> checkedList = new ArrayList();

    /**
     * The banner view is built in code and attached to its container before loadBanner asks for an
     * ad, so the request has a view to fill.
     */
    private void loadBannerAds() {
        MobileAds.initialize(this);
        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainerView.addView(adView);


        loadBanner();


    }

    private void loadBanner() {

        AdManagerAdRequest adRequest =
                new AdManagerAdRequest.Builder()
                        .build();

        AdSize adSize = getAdSize();

        // The adaptive size comes first and the standard BANNER size is allowed as an alternative.
        adView.setAdSizes(adSize,AdSize.BANNER);



        adView.loadAd(adRequest);

    }


    /**
     * Width is converted to density-independent pixels, e.g. 1080 px at density 2.75 gives 392.7,
     * truncated to 392 dp, and the anchored adaptive size is computed for that width.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4a_activity_m4_a_l_ist);


        loadBannerAds();


        // initView must run first because every later step and listener uses the fields it sets;
        // initProgress must precede showData, which shows the dialog.
        initView();
        toolbarSetup();
        initProgress();

        txtNext.setBackground(M4a_Mp3ListActivity.getBackgroundDrawable(Color.WHITE, getResources().getDrawable(R.drawable.select_button_bg)));
        showData();
        txtNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps arriving less than one second after the last accepted one are dropped, so a
                // double tap cannot start the next screen twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The static list may be non-empty from ticked rows or from an earlier pick, and
                // either allows moving on.
                if (checkedList.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), M4a_ReorderActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Select at least one m4a  file", Toast.LENGTH_SHORT).show();
                }
            }
        });
        imgFolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                pickFile();
            }
        });
        imgSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSearchClick();
            }
        });
        // Registers the text watcher once, so every later edit of the search box, including the
        // clear button and the reset in onBackPressed, re-runs filter.
        performSearch();
        imgCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtSearch.setText("");
            }
        });


        cbSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Compares against the full list rather than the filtered one, so when every file
                // is ticked the box clears all, and otherwise it ticks all.
                if (m4aM4AFiles.size() == m4aM4AAdapter.checkedList.size()) {
                    m4aM4AAdapter.deSelectAll();
                } else {
                    m4aM4AAdapter.selectAll();
                }


            }
        });
    }

    /**
     * Swaps the toolbar title, search icon and select-all box for the search field and raises the
     * keyboard; onBackPressed reverses each change.
     */
    private void onSearchClick() {

        txtTitle.setVisibility(View.GONE);
        imgSearch.setVisibility(View.GONE);
        cbSelectAll.setVisibility(View.GONE);

        layoutSearch.setVisibility(View.VISIBLE);
        txtSearch.requestFocus();
        InputMethodManager keybd = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        keybd.showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    private void toolbarSetup() {
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                M4a_M4ALIstActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Matches by case-insensitive substring, e.g. "song" keeps "My_Song.m4a"; an empty query
     * matches every name, so clearing the box restores the full list to the adapter.
     */
    void filter(String str) {


        ArrayList<M4a_M4aFile> filteredNames = new ArrayList<>();
        for (M4a_M4aFile s : m4aM4AFiles) {
            if (s.getFileName().toLowerCase().contains(str.toLowerCase())) {
                filteredNames.add(s);
            }
        }


        // The empty view appears only for a non-empty query with no match, not for a blank box.
        if (filteredNames.size() == 0 && str.length() > 0) {
            layoutEmpty.setVisibility(View.VISIBLE);

        } else {
            layoutEmpty.setVisibility(View.GONE);

        }

        // Before loading finishes there is no adapter, so typing then only toggles the empty view.
        if (m4aM4AAdapter != null) {
            m4aM4AAdapter.updateList(filteredNames);
            m4aM4AAdapter.notifyDataSetChanged();
        }
    }


    private void initProgress() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage("Please wait...");
    }

    private void initView() {
        this.layoutCount = findViewById(R.id.layoutCount);
        this.txtCount = findViewById(R.id.txtCount);
        this.imgFolder = findViewById(R.id.imgFolder);
        this.txtNext = findViewById(R.id.txtNext);
        this.rcM4a = findViewById(R.id.rcM4a);
        this.toolbar = findViewById(R.id.layoutActionBar);
        this.layoutEmpty = findViewById(R.id.lauoutEmpty);
        this.layoutSearch = findViewById(R.id.layoutSearch);
        this.txtSearch = findViewById(R.id.txtSearch);
        this.imgCancel = findViewById(R.id.imgCLear);
        this.imgSearch = findViewById(R.id.imgSearch);
        this.txtTitle = findViewById(R.id.Actiontitle);
        this.cbSelectAll = findViewById(R.id.cbSelectAll);

    }


    /**
     * Case-insensitive check on the name only, so "TRACK.M4A" also passes.
     */
    private boolean isM4a(File file) {
        return file.getName().toLowerCase().endsWith(".m4a");
    }


    /**
     * The dialog shown here is dismissed in LoadM4aTask.onPostExecute once the adapter is in
     * place.
     */
    public void showData() {
        this.progressDialog.show();
        new LoadM4aTask().execute();
    }

    /**
     * A null view is ignored; otherwise the keyboard attached to that view's window is hidden.
     */
    public void hideKeyboard(View view) {
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void loadData() {
        // The adapter receives the same list object that the background task filled, not a copy
        // made here.
        this.m4aM4AAdapter = new M4a_M4aAdapter(this.m4aM4AFiles, this, false);
        this.rcM4a.setVerticalScrollBarEnabled(true);
        this.rcM4a.setLayoutManager(new LinearLayoutManager(this));
        this.rcM4a.setAdapter(this.m4aM4AAdapter);
        // With no files found, search and select-all are hidden, since there is nothing to search
        // or tick.
        if (this.m4aM4AFiles.size() < 1) {
            this.layoutEmpty.setVisibility(View.VISIBLE);
            this.imgSearch.setVisibility(View.GONE);
            this.cbSelectAll.setVisibility(View.GONE);
        } else {
            this.layoutEmpty.setVisibility(View.GONE);
            this.imgSearch.setVisibility(View.VISIBLE);
            this.cbSelectAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Divides by 1024 until the value drops below 1024 and rounds to two decimals, e.g. 1536000
     * bytes becomes 1500 KB, then 1.46484375 MB, printed as "1.46 MB".
     */
    public String calculateProperFileSize(long bytes) {
        double size = bytes;
        int index = 0;
        while (true) {
            if (index >= fileSizeUnits.length || size < 1024.0d) {
                return (Math.round(size * 100.0d) / 100.0d) + " " + fileSizeUnits[index];
            }
            size /= 1024.0d;
            index++;
        }
    }

    /**
     * Writes the count zero-padded below ten: 1 gives "01 File Selected", 3 gives "03 Files
     * Selected", 12 gives "12 Files Selected"; the count bar is hidden at zero.
     */
    public void setSelectedText() {

        checkedList = m4aM4AAdapter.checkedList;
        int size = m4aM4AAdapter.checkedList.size();

        if (m4aM4AAdapter.checkedList.size() > 0) {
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

        // The select-all box is ticked only when every scanned file is selected, keeping it in
        // step with its own toggle rule.
        if (m4aM4AFiles.size() == m4aM4AAdapter.checkedList.size()) {

            cbSelectAll.setChecked(true);

        } else {
            cbSelectAll.setChecked(false);

        }
    }

    /**
     * Back first leaves search mode, and clearing the text there re-runs filter to restore the
     * full list; outside search, an active selection asks for confirmation before leaving, and
     * otherwise the activity closes normally.
     */
    public void onBackPressed() {
        if (layoutSearch.getVisibility() == View.VISIBLE) {
            hideKeyboard(txtSearch);
            layoutSearch.setVisibility(View.GONE);
            txtTitle.setVisibility(View.VISIBLE);
            imgSearch.setVisibility(View.VISIBLE);
            cbSelectAll.setVisibility(View.VISIBLE);
            txtSearch.setText("");
        } else if (m4aM4AAdapter != null) {
            if (m4aM4AAdapter.checkedList.size() > 0)
                showExitPopup();
            else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void pickFile() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/x-m4a"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
    }


    /**
     * Request code 0 comes from pickFile. Only the single-item Uri is used,
     * so with several items selected nothing happens. Any failure while resolving the path ends in
     * a toast.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            try {
                if (data.getData() != null) {
                    // RealPathUtil turns the returned content Uri into a file path, and the
                    // extension check below is case-sensitive, unlike isM4a.
                    File file = new File(RealPathUtil.getRealPath(this, data.getData()));
                    if (file.getAbsolutePath().endsWith(".m4a")) {
                        // Any earlier selection is dropped so the picked file is the only entry
                        // handed to the reorder screen.
                        checkedList.clear();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(file.lastModified());
                        checkedList.add(new M4a_M4aFile(file.getName(), file.getAbsolutePath(), simpleDateFormat.format(calendar.getTime())));
                        removeDuplicates(checkedList);
                        startActivity(new Intent(getApplicationContext(), M4a_ReorderActivity.class));
                    } else {
                        Toast.makeText(this, "Please Select m4a audio file", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception unused) {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * "Yes" empties the adapter's selection, redraws the rows and hides the count bar, keeping the
     * user on this screen; "No" just closes the dialog.
     */
    private void showExitPopup() {
        new AlertDialog.Builder(this).setMessage("Are you sure you want to clear selection?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                m4aM4AAdapter.checkedList.clear();
                m4aM4AAdapter.notifyDataSetChanged();
                layoutCount.setVisibility(View.GONE);
            }
        }).setNegativeButton("No", null).show();
    }


    private void performSearch() {
        this.txtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                M4a_M4ALIstActivity.this.filter(editable.toString());
            }
        });
        // Single-line mode makes the keyboard show an action key instead of inserting new lines,
        // which the editor action listener then handles.
        this.txtSearch.setSingleLine();
        this.txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false lets the default handling, such as closing the keyboard, run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    txtSearch.clearFocus();
                }
                return false;
            }
        });
    }

    /**
     * doInBackground runs the MediaStore scan off the main thread, and onPostExecute runs on the
     * main thread, where views may be touched.
     */
    public class LoadM4aTask extends AsyncTask<Void, Void, Void> {
        public LoadM4aTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... voidArr) {
            // Clearing first means a repeated run replaces the list instead of appending
            // duplicates.
            m4aM4AFiles.clear();
            loadM4aFiles();
            return null;
        }

        protected void onPostExecute(Void voidR) {
            M4a_M4ALIstActivity.this.loadData();
            M4a_M4ALIstActivity.this.progressDialog.dismiss();
            super.onPostExecute(voidR);
        }
    }


    /**
     * Keeps the first entry for each file path and removes later ones; loop bounds and removals
     * use the static checkedList while comparisons read the argument, so callers pass checkedList
     * itself, as onActivityResult does.
     */
    public void removeDuplicates(ArrayList<M4a_M4aFile> m4aFiles) {
        for (int i = 0; i < checkedList.size(); i++) {
            for (int j = i + 1; j < checkedList.size(); j++) {
                if (m4aFiles.get(i).getFilePath().equals(m4aFiles.get(j).getFilePath())) {
                    checkedList.remove(j);
                }
            }
        }
    }

    /**
     * Queries the external files collection for paths ending in .m4a, newest modification first;
     * SQLite LIKE ignores ASCII case, so ".M4A" paths match as well.
     */
    private void loadM4aFiles() {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] projection = {"_id", "_data", "title", "mime_type"};

        Cursor cursor = getContentResolver().query(contentUri, projection, "_data" + " LIKE '%.m4a'", null, "date_modified DESC");


        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String path = null;
                        try {
                            path = cursor.getString(cursor.getColumnIndex("_data"));
                        } catch (CursorIndexOutOfBoundsException ignored) {
                            path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        } catch (Exception ignored) {
                        }

                        File file = new File(path);
                        // Missing files and files of 10 bytes or less are skipped; each kept
                        // entry's detail text has the form "dd/MM/yyyy, 1.46 MB".
                        if (file.exists() && file.length() > 10) {

                            try {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(file.lastModified());
                                m4aM4AFiles.add(new M4a_M4aFile(file.getName(), file.getAbsolutePath(), simpleDateFormat.format(calendar.getTime()) + ", " + calculateProperFileSize(file.length())));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } while (cursor.moveToNext());
                }

            } catch (Throwable th) {
                // On any failure the cursor is closed, any close failure is attached as
                // suppressed, and the original error is rethrown; the normal path closes the
                // cursor below.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

    }


}
