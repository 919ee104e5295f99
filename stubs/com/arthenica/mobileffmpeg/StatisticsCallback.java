/*
 * Working replacement for mobile-ffmpeg's StatisticsCallback: receives each progress report of FFmpeg.execute.
 */
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
