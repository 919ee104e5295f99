package com.dordevo.m4a2mp3ctr.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The output folder: a folder of the given name in the shared Music directory.
 */
public class StorageUtils {

    /** The callers hand in their Context; the shared Music directory needs none. */
    public StorageUtils(Context context) {
    }

    public File getCreateStorageDirectoryPath(String folderName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public File storeToDirectory(String folderName, String fileName) {
        return new File(getCreateStorageDirectoryPath(folderName), fileName);
    }
}
