/*
 * Shows converted audio files as rows with play and share buttons, and a multi-select mode,
 * entered by long press, for bulk deletion. Selection state is kept in static fields: the
 * multiSelect and selectAll flags (1 on, 0 off) and the deleteMp3 list. onBindViewHolder reads
 * them on every bind, and click handlers keep them in step with M4a_Mp3ListActivity's static
 * checkAll box and imgDelAll button. Tapping rows in multi-select mode toggles them, and the mode
 * ends when the selection empties. The checkAll box selects or clears everything, and
 * deleteMultiple removes the chosen files from storage after confirmation and has the activity
 * reload. Being static, this state stays while the class is loaded, across adapter instances.
 */
package com.dordevo.m4a2mp3ctr.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevo.m4a2mp3ctr.R;
import com.dordevo.m4a2mp3ctr.activity.M4a_Mp3ListActivity;
import com.dordevo.m4a2mp3ctr.model.M4a_M4aFile;

import java.io.File;
import java.util.ArrayList;

public class M4a_Mp3Adapter extends RecyclerView.Adapter<M4a_Mp3Adapter.ViewHolder> {
    /**
     * When 1, rows show checkboxes instead of share and play; click toggling runs for any nonzero
     * value.
     */
    public static int multiSelect;
    /**
     * When 1, every row is drawn selected on bind.
     */
    public static int selectAll;
    /**
     * Files marked for deletion; select all swaps in a new list, so no other code should keep a
     * reference to it.
     */
    public static ArrayList<M4a_M4aFile> deleteMp3 = new ArrayList<>();
    ArrayList<M4a_M4aFile> mp3Files;
    Context context;
    /**
     * Selected count as text, zero-padded when the list is short.
     */
    String allSize;
    Activity activity;
    long mLastClickTime = 0;

    public M4a_Mp3Adapter(ArrayList<M4a_M4aFile> mp3Files, Context context) {
        this.mp3Files = mp3Files;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.m4a_mp3_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final M4a_M4aFile mp3File = mp3Files.get(position);
        // The row's selected state drives the highlight: selectAll sets it for all rows, then
        // membership in deleteMp3 adds single rows, and the checkbox mirrors the result.
        if (M4a_Mp3Adapter.selectAll == 1) {
            holder.layoutItem.setSelected(true);
        } else {
            holder.layoutItem.setSelected(false);
        }

        if (M4a_Mp3Adapter.multiSelect == 1) {
            holder.cbCheck.setVisibility(View.VISIBLE);
            holder.imgShare.setVisibility(View.GONE);
            holder.imgPlay.setVisibility(View.GONE);
        } else {
            holder.cbCheck.setVisibility(View.GONE);
            holder.imgShare.setVisibility(View.VISIBLE);
            holder.imgPlay.setVisibility(View.VISIBLE);
        }
        if (M4a_Mp3Adapter.deleteMp3.contains(mp3Files.get(position))) {
            holder.layoutItem.setSelected(true);
        }
        // Padding depends on the list size, not the count: 3 selected of 7 files gives "03", while
        // 3 of 12 gives "3".
        if(mp3Files.size()<10){
            allSize = "0"+deleteMp3.size();
        }else{
            allSize = String.valueOf(deleteMp3.size());
        }

        holder.cbCheck.setChecked(holder.layoutItem.isSelected());
        holder.txtName.setText(mp3File.getFileName());
        holder.txtName.setSelected(true);
        holder.txtDate.setText(mp3File.getDate());

        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside multi-select mode a row tap does nothing; play and share are on their
                // own icons.
                if (M4a_Mp3Adapter.multiSelect != 0) {
                    holder.layoutItem.setSelected(!holder.layoutItem.isSelected());
                    holder.cbCheck.setChecked(true);
                    if (holder.layoutItem.isSelected()) {
                        // position is the one captured at bind time. checkAll then mirrors whether
                        // all rows are selected: 5 of 5 checks it, 4 of 5 clears it.
                        deleteMp3.add(mp3Files.get(position));
                        if (deleteMp3.size() == mp3Files.size())
                            M4a_Mp3ListActivity.checkAll.setChecked(true);
                        else
                            M4a_Mp3ListActivity.checkAll.setChecked(false);
                    } else {
                        holder.cbCheck.setChecked(false);
                        // Deselecting any row ends select-all, so later binds stop highlighting
                        // every row.
                        selectAll = 0;
                        deleteMp3.remove(deleteMp3.indexOf(mp3Files.get(position)));
                        if (deleteMp3.size() == mp3Files.size())
                            M4a_Mp3ListActivity.checkAll.setChecked(true);
                        else
                            M4a_Mp3ListActivity.checkAll.setChecked(false);
                        // Removing the last selection leaves multi-select mode, hides the bulk
                        // controls and redraws so every row shows its play and share icons again.
                        if (deleteMp3.size() < 1) {
                            multiSelect = 0;
                            selectAll = 0;
                            M4a_Mp3ListActivity.imgDelAll.setVisibility(View.GONE);
                            M4a_Mp3ListActivity.checkAll.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        holder.layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Entering multi-select needs the full redraw below so every row switches to the
                // checkbox layout.
                multiSelect = 1;
                holder.layoutItem.setSelected(true);
                holder.cbCheck.setChecked(true);
                M4a_Mp3ListActivity.imgDelAll.setVisibility(View.VISIBLE);
                M4a_Mp3ListActivity.checkAll.setVisibility(View.VISIBLE);
                if (!deleteMp3.contains(mp3File))
                    deleteMp3.add(mp3File);
                if (M4a_Mp3Adapter.deleteMp3.size() == mp3Files.size())
                    M4a_Mp3ListActivity.checkAll.setChecked(true);
                notifyDataSetChanged();
                // Returning true consumes the long press, so the click listener does not also run
                // and toggle the row straight back off.
                return true;
            }
        });

        // Set again on each bind, but the listener uses only adapter-wide state, so the last one
        // set acts the same as any other.
        M4a_Mp3ListActivity.checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // setChecked calls from the row handlers also fire this listener; only a direct
                // press on the box changes the selection.
                if (checkBox.isPressed()) {
                    if (isChecked) {
                        deleteMp3 = new ArrayList<>(mp3Files);
                        selectAll = 1;
                        notifyDataSetChanged();
                    } else {
                        // Unchecking clears the whole selection and leaves multi-select mode.
                        deleteMp3.clear();
                        selectAll = 0;
                        multiSelect = 0;
                        notifyDataSetChanged();
                        M4a_Mp3ListActivity.imgDelAll.setVisibility(View.GONE);
                        M4a_Mp3ListActivity.checkAll.setVisibility(View.GONE);
                    }
                } else {
                    return;
                }
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                shareFile(mp3File.getFilePath());
            }
        });
        holder.imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(mp3File.getFilePath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mp3Files.size();
    }

    /**
     * The context parameter is used for the dialog and for the loadData cast. On Yes, files are
     * deleted from disk, dropped from mp3Files, the activity reloads, and only then is the static
     * state reset; an exception skips the remaining steps without notice.
     */
    public void deleteMultiple(Context context) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            for (int i = 0; i < deleteMp3.size(); i++) {
                                File file = new File(deleteMp3.get(i).getFilePath());
                                file.delete();
                            }
                            // Entries are matched by M4a_M4aFile equality.
                            mp3Files.removeAll(deleteMp3);
                            ((M4a_Mp3ListActivity) context).loadData();
                            M4a_Mp3ListActivity.imgDelAll.setVisibility(View.GONE);
                            M4a_Mp3ListActivity.checkAll.setVisibility(View.GONE);
                            multiSelect = 0;
                            selectAll = 0;
                            deleteMp3.clear();
                        } catch (Exception ex) {
                        }
                    }
                })
                .setNegativeButton("No", null);
        // Zero or one selected file gets the singular message, two or more the plural one.
        if (deleteMp3.size() < 2)
            alertBox.setMessage("Are you sure you want to delete this file?");
        else
            alertBox.setMessage("Are you sure you want to delete this files?");
        alertBox.show();
    }

    /**
     * Caches the m4a_mp3_row views once per holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtDate;
        ImageView imgPlay, imgShare;
        CheckBox cbCheck;
        RelativeLayout layoutItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDateSize);
            txtName = itemView.findViewById(R.id.txtName);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            imgShare = itemView.findViewById(R.id.imgShare);
            cbCheck = itemView.findViewById(R.id.cbChecked);
            layoutItem = itemView.findViewById(R.id.layout);
        }
    }

    /**
     * Same FileProvider path as sharing, with a read grant; a path outside the provider's roots or
     * a missing audio app ends in the toast.
     */
    public void play(String path) {
        try {

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(context, "No music player found to open this file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file's content URI goes in EXTRA_STREAM with a wildcard type, and the read grant lets
     * whichever app is picked from the chooser open it.
     */
    private void shareFile(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share Document..."));
    }
}
