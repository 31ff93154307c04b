/*
 * Pulls the elapsed time out of a space-separated progress line's "time=" field, giving 0 when
 * none is found, and formats a "time - percent% - speed x" status line.
 */
package com.pelvevex.util;

public class ffmpegUtils {
    public static int getTimeMs(String line) {
        String[] fields = line.split(" ");
        for (String s : fields) {
            if (s.startsWith("time=")) {
                return Utils.convertTimeToMilisecord(s.replace("time=", ""));
            }
        }

        return 0;
    }

    public static String getStatus(double timeMs, int percent, double speed) {
        // Speed is formatted with two decimals in the default locale, so 1.234 gives "1.23x".
        return Utils.convertMilisecondToMinute((int) timeMs) + " - " + percent + "% - " + String.format("%.2f", speed) + "x";
    }

}
