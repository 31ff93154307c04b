// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg, not served on Maven Central): the
// callback told how an asynchronous execution ended.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
