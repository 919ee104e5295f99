/*
 * The layout is inflated in onCreate. Save passes the field's text, as typed and possibly empty,
 * to the listener set through setSaveFile.
 */
package com.dordevo.m4a2mp3ctr.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.dordevo.m4a2mp3ctr.R;

/**
 * Asks for a file name and hands it to its OnSaveFileName listener.
 */
public class SaveAsDialog extends Dialog {
    /**
     * The listener is read at tap time, so setSaveFile may come before or after show().
     */
    OnSaveFileName onSaveFileName;

    public interface OnSaveFileName {
        void onSaveFile(String fileName);
    }

    public SaveAsDialog(Context context) {
        super(context);
    }

    public void setSaveFile(OnSaveFileName onSaveFileName) {
        this.onSaveFileName = onSaveFileName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4a_save_as_dialog);
        EditText txtFileName = findViewById(R.id.txtFileName);
        findViewById(R.id.txtSave).setOnClickListener(view -> {
            if (onSaveFileName != null) {
                onSaveFileName.onSaveFile(txtFileName.getText().toString());
            }
            // The dialog closes on Save even when no listener was set.
            dismiss();
        });
    }
}
