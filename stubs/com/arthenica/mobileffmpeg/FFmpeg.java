/*
 * Working replacement for mobile-ffmpeg's FFmpeg: runs Debian's ffmpeg with the given arguments and no
 * standard input, so an existing output file is refused rather than asked about.
 */
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /** Runs ffmpeg, hands each progress time it prints to the statistics callback and returns its exit code. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                output.write(b);
                if (b == '\r' || b == '\n') {
                    report(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
            report(line.toString(StandardCharsets.UTF_8));
            return process.waitFor();
        } catch (IOException e) {
            output.writeBytes(String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        } finally {
            Config.lastCommandOutput = output.toString(StandardCharsets.UTF_8);
        }
    }

    private static void report(String line) {
        int time = Statistics.parseTime(line);
        if (time >= 0 && Config.statisticsCallback != null) {
            Config.statisticsCallback.apply(new Statistics(time, line));
        }
    }
}
