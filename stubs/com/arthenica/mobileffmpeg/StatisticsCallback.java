// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg, not served on Maven Central): the
// callback given the progress of a running execution.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
