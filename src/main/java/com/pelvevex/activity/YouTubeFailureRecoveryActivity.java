/*
 * Base for screens that host a YouTube player: subclasses supply the provider, and a failed player
 * start shows a long toast with the error text.
 */
package com.pelvevex.activity;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.pelvevex.karaokefull.R;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    // the audio engine that the player screens record and edit through
    static {
        // Runs once, when the class is first loaded and before any subclass instance exists; a
        // missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("SuperpoweredExample");
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, getString(R.string.error) + ": " + result, Toast.LENGTH_LONG).show();
    }

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
