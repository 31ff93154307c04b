package com.pelvevex.util;

public class ffmpegUtils {
    public static int getPercent(String line) {
        String[] outputlog = line.split(" ");
        for (String s : outputlog) {
            if (s.startsWith("time=")) {
                return Utils.convertTimeToMilisecord(s.replace("time=", ""));
            }
        }

        return 0;
    }

    public static String getStatus(double total, int curTime, double speed) {
        return Utils.convertMilisecondToMinute((int) total) + " - " + curTime + "% - " + String.format("%.2f", speed) + "x";
    }

}
