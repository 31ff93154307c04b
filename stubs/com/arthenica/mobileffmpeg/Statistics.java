// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg, not served on Maven Central): one
// progress report, read from the ffmpeg process's "-progress" output.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int mTime;
    private final double mSpeed;

    Statistics(int time, double speed) {
        mTime = time;
        mSpeed = speed;
    }

    // Milliseconds of output written so far.
    public int getTime() {
        return mTime;
    }

    public double getSpeed() {
        return mSpeed;
    }
}
