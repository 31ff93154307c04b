// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg, not served on Maven Central), whose
// ffmpeg is built into the app. This one runs the system's ffmpeg binary on a background thread
// with the same arguments (plus -nostdin and -progress to read the statistics), hands the
// statistics to the callback on that thread (as mobile-ffmpeg does) and posts the return code
// (0 success, 255 cancelled, else ffmpeg's exit code) to the main looper.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final List<Process> sRunning = new ArrayList<>();
    private static long sNextId = 3000;

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final long id;
        synchronized (sRunning) {
            id = sNextId++;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int rc = execute(arguments);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(id, rc);
                    }
                });
            }
        }).start();
        return id;
    }

    public static void cancel() {
        synchronized (sRunning) {
            for (Process process : sRunning) {
                process.destroy();
            }
            sRunning.clear();
        }
    }

    private static int execute(String[] arguments) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin",
                "-loglevel", "error", "-nostats", "-progress", "pipe:1"));
        cmd.addAll(Arrays.asList(arguments));
        Process process;
        try {
            process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        synchronized (sRunning) {
            sRunning.add(process);
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int time = 0;
            double speed = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    if (line.startsWith("out_time_us=")) {
                        time = (int) (Long.parseLong(line.substring(12)) / 1000);
                    } else if (line.startsWith("speed=")) {
                        speed = Double.parseDouble(line.substring(6).replace("x", "").trim());
                    }
                } catch (NumberFormatException ignored) {
                    // "N/A" until ffmpeg knows
                }
                // like mobile-ffmpeg, on the execution's own thread: what the callback posts comes before the end
                StatisticsCallback statisticsCallback = Config.sStatisticsCallback;
                if (line.startsWith("progress=") && statisticsCallback != null) {
                    try {
                        statisticsCallback.apply(new Statistics(time, speed));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            int rc = process.waitFor();
            synchronized (sRunning) {
                return sRunning.remove(process) ? rc : Config.RETURN_CODE_CANCEL;
            }
        } catch (Exception e) {
            synchronized (sRunning) {
                if (!sRunning.remove(process)) return Config.RETURN_CODE_CANCEL;
            }
            e.printStackTrace();
            return 1;
        }
    }
}
