package com.dordevo.m4a2mp3ctr.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dordevo.m4a2mp3ctr.R;

/**
 * The launcher: one button opens the m4a list, the other the converted mp3 list.
 */
public class M4a_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4a_activity_main);
        findViewById(R.id.btnM4aList).setOnClickListener(view -> startActivity(new Intent(this, M4a_M4ALIstActivity.class)));
        findViewById(R.id.btnMp3List).setOnClickListener(view -> startActivity(new Intent(this, M4a_Mp3ListActivity.class)));

        // The m4a list reads MediaStore, which needs the audio read permission.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }
}
