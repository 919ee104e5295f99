/*
 * Working replacement for mobile-ffmpeg's Config, which no registry here serves: it holds the return
 * codes, the statistics callback and the last command's output of FFmpeg, which runs Debian's ffmpeg.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    public static final String TAG = "mobile-ffmpeg";

    static StatisticsCallback statisticsCallback;
    static String lastCommandOutput = "";

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void printLastCommandOutput(int priority) {
        Log.println(priority, TAG, lastCommandOutput);
    }
}
