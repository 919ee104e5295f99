/*
 * Working replacement for mobile-ffmpeg's Statistics: one progress line of Debian's ffmpeg, such as
 * "frame=  10 fps=5.0 q=2.0 size= 48kB time=00:00:03.03 bitrate= 130.5kbits/s".
 */
package com.arthenica.mobileffmpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Statistics {
    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final int time;
    private final int videoFrameNumber;
    private final float videoQuality;
    private final float videoFps;

    Statistics(int time, String line) {
        this.time = time;
        videoFrameNumber = (int) number(line, "frame");
        videoQuality = number(line, "q");
        videoFps = number(line, "fps");
    }

    /** The time that the line reports in milliseconds, or -1 when it reports none. */
    static int parseTime(String line) {
        Matcher m = TIME.matcher(line);
        if (!m.find()) {
            return -1;
        }
        return (int) Math.round((Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }

    private static float number(String line, String key) {
        Matcher m = Pattern.compile("(?:^|\\s)" + key + "=\\s*(-?\\d+(?:\\.\\d+)?)").matcher(line);
        return m.find() ? Float.parseFloat(m.group(1)) : 0;
    }

    public int getTime() {
        return time;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    public float getVideoQuality() {
        return videoQuality;
    }

    public float getVideoFps() {
        return videoFps;
    }
}
