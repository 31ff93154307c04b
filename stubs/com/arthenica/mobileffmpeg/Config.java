// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg, not served on Maven Central): the
// return codes and the global statistics callback.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static StatisticsCallback sStatisticsCallback;

    public static void enableStatisticsCallback(StatisticsCallback statisticsCallback) {
        sStatisticsCallback = statisticsCallback;
    }
}
