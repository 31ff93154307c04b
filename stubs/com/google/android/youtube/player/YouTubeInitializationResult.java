// Stand-in for the YouTube Android Player API (not served on Maven Central): the reason an
// initialization failed. The stand-in player never fails, so it is only passed around.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, INTERNAL_ERROR, SERVICE_MISSING
}
