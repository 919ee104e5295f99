/*
 * getRealPath picks a route by the uri's scheme and authority. File uris give their path as is,
 * and primary external-storage documents are joined to the external storage directory. Media
 * documents and other content uris are looked up in the _data column. getDataColumn returns the
 * first row's _data, or null when there is no row or the query fails.
 */
package com.dordevo.m4a2mp3ctr.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a picked uri into the path of the file behind it, or null when nothing resolves.
 */
public class RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Document ids read "primary:relative/path".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Other volume ids, or an id with no path part, give null. For example,
            // "primary:Download/notes.txt" gives <external storage>/Download/notes.txt.
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return new File(Environment.getExternalStorageDirectory(), split[1]).getAbsolutePath();
            }
            return null;
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Document ids read "audio:ID", ID being the file's _id in MediaStore.
            String id = DocumentsContract.getDocumentId(uri).split(":", 2)[1];
            return getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{id});
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // A missing _data column throws here and lands in the catch, so the result is
                // null.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
