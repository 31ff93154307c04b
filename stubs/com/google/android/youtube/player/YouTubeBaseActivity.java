// Stand-in for the YouTube Android Player API (not served on Maven Central): the base activity
// that hosts YouTubePlayerView. The real one hands its lifecycle to the player service; this one
// is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
