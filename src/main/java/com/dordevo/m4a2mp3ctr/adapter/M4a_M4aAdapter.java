/*
 * Shows a list of M4a_M4aFile entries as RecyclerView rows in one of two modes chosen at
 * construction: a selection mode with a checkbox per row, or a reorder mode with delete and play
 * buttons. The selection lives in checkedList, and every bind rebuilds checkbox state from it. Row
 * taps toggle the checkbox, whose listener updates checkedList and redraws. In selection mode the
 * context must be M4a_M4ALIstActivity so its selected-count text can be refreshed; deletion
 * happens only in reorder mode, where the context must be M4a_ReorderActivity. Play hands the file
 * to an external audio app through a FileProvider URI.
 */
package com.dordevo.m4a2mp3ctr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevo.m4a2mp3ctr.R;
import com.dordevo.m4a2mp3ctr.activity.M4a_M4ALIstActivity;
import com.dordevo.m4a2mp3ctr.activity.M4a_ReorderActivity;
import com.dordevo.m4a2mp3ctr.model.M4a_M4aFile;

import java.io.File;
import java.util.ArrayList;

public class M4a_M4aAdapter extends RecyclerView.Adapter<M4a_M4aAdapter.ViewHolder> {
    public static String allSize;
    public static String checkedSize;
    /**
     * Backing rows; the constructor and updateList store the caller's list reference, so removals
     * here change the caller's list too.
     */
    ArrayList<M4a_M4aFile> m4aM4AFiles;
    /**
     * Current selection; membership and removal rely on M4a_M4aFile equality through contains and
     * indexOf.
     */
    public ArrayList<M4a_M4aFile> checkedList = new ArrayList<>();
    Context context;
    boolean reorder;
    /**
     * Time of the last accepted play click, in elapsedRealtime milliseconds.
     */
    long mLastClickTime = 0;

    public M4a_M4aAdapter(ArrayList<M4a_M4aFile> m4aM4AFiles, Context context, boolean reorder) {
        this.m4aM4AFiles = m4aM4AFiles;
        this.context = context;
        this.reorder = reorder;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.m4a_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Full redraw so every visible row rebinds to unchecked; the cast requires the context to be
     * M4a_M4ALIstActivity.
     */
    public void deSelectAll(){
        checkedList.clear();
        notifyDataSetChanged();
        ((M4a_M4ALIstActivity) context).setSelectedText();
    }
    public void selectAll(){
        // Clearing first keeps earlier selections from being added a second time by addAll.
        checkedList.clear();
        checkedList.addAll(m4aM4AFiles);
        notifyDataSetChanged();
        ((M4a_M4ALIstActivity) context).setSelectedText();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        M4a_M4aFile m4aFile = m4aM4AFiles.get(position);
        // Params are changed in place; in reorder mode the text block is placed left of the play
        // icon so the name does not run under it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layoutText.getLayoutParams();
        if (reorder) {
            holder.imgDel.setVisibility(View.VISIBLE);
            holder.imgPlay.setVisibility(View.VISIBLE);
            holder.cbCheck.setVisibility(View.GONE);
            params.addRule(RelativeLayout.LEFT_OF, R.id.imgPlay);
        } else {
            holder.imgDel.setVisibility(View.GONE);
            holder.imgPlay.setVisibility(View.GONE);
            holder.cbCheck.setVisibility(View.VISIBLE);
        }

        // Recycled holders keep the checkbox state of their previous row, so it is set from
        // checkedList on every bind.
        if (checkedList.contains(m4aFile))
            holder.cbCheck.setChecked(true);
        else
            holder.cbCheck.setChecked(false);

        holder.txtName.setText(m4aFile.getFileName());
        holder.txtName.setSelected(true);
        holder.txtDate.setText(m4aFile.getDate());

        // Toggling the checkbox fires the listener below, so row taps and checkbox taps share one
        // path.
        holder.layoutItem.setOnClickListener(view -> holder.cbCheck.setChecked(!holder.cbCheck.isChecked()));

        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // setChecked during binding can fire a listener left over from this holder's
                // previous row; only a press on the row or the box may change checkedList.
                if (holder.layoutItem.isPressed() || holder.cbCheck.isPressed()) {
                    if (isChecked) {

                        checkedList.add(m4aFile);

                        notifyDataSetChanged();
                    } else {
                        if (checkedList.contains(m4aFile)) {
                            checkedList.remove(checkedList.indexOf(m4aFile));
                        }
                        notifyDataSetChanged();
                    }
                }
                for (int j = 0; j < checkedList.size(); j++) {
                    Log.d("checked", checkedList.get(j).getFileName());
                }
                // In reorder mode the context is a different activity, so the cast is done only in
                // selection mode.
                if (!reorder)
                    ((M4a_M4ALIstActivity) context).setSelectedText();
            }
        });

        // Position is read at click time, so the right row is targeted after earlier deletions
        // shift positions.
        holder.imgDel.setOnClickListener(view -> deleteAlert(holder.getAdapterPosition()));

        holder.imgPlay.setOnClickListener(view -> {
            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            // Only accepted clicks move the timestamp: clicks at 5000, 5600 and 6100 ms open the
            // player at 5000 and 6100, while 5600 is dropped because 600 is under 1000.
            mLastClickTime = SystemClock.elapsedRealtime();
            play(m4aFile.getFilePath());
        });

    }

    /**
     * The file is captured before the dialog opens and removed by object, not index, so the
     * confirmed removal still hits the row that was tapped.
     */
    private void deleteAlert(int pos) {
        M4a_M4aFile file = m4aM4AFiles.get(pos);
        new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to remove this file?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m4aM4AFiles.remove(file);
                        notifyDataSetChanged();

                        ((M4a_ReorderActivity) context).setSelectedText();
                        // Deleting the last row closes the screen, since there is nothing left to
                        // reorder.
                        if (m4aM4AFiles.size() == 0)
                            ((Activity) context).finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public int getItemCount() {
        return m4aM4AFiles.size();
    }

    /**
     * The URI authority is the package name plus ".provider", and the read grant lets the player
     * open it; a path outside the provider's roots or a missing audio app ends in the toast.
     */
    public void play(String path) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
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
     * Swaps the list without notifying and without touching checkedList; the caller must trigger
     * the redraw.
     */
    public void updateList(ArrayList<M4a_M4aFile> m4aFiles) {
        this.m4aM4AFiles = m4aFiles;
    }

    /**
     * Caches the m4a_row views once per holder so binding avoids repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtDate;
        ImageView imgPlay, imgDel;
        CheckBox cbCheck;
        RelativeLayout layoutItem;
        LinearLayout layoutText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDateSize);
            txtName = itemView.findViewById(R.id.txtName);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            imgDel = itemView.findViewById(R.id.imgDelete);
            cbCheck = itemView.findViewById(R.id.cbChecked);
            layoutItem = itemView.findViewById(R.id.layout);
            layoutText = itemView.findViewById(R.id.layoutText);
        }
    }

}
