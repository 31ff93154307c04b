/*
 * Plays a YouTube video full-screen in landscape, together with either a local media file kept in
 * step with it or, when no file exists at the passed path, a native recording driven by sent
 * events. onCreate reads the ID and PATH extras, and play() prepares a MediaPlayer for the file
 * and starts the asynchronous YouTube initialization. onInitializationSuccess cues the video and
 * installs listeners whose play, pause, stop and seek callbacks mostly pass through playYoutube,
 * which starts or pauses the local player or the recording, plus a viewing timer. The listeners
 * share isAdLoad to hold back syncing while an ad plays. Two Timers count recording time in 100 ms
 * ticks and viewing time in seconds, and onDestroy reports a view after 75 seconds before
 * releasing both players.
 */
package com.pelvevex.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class YoutubeOldActivity extends YouTubeFailureRecoveryActivity
        implements YouTubePlayer.OnInitializedListener, SurfaceHolder.Callback {
    /**
     * isHasRecordFile is set once in onCreate and picks which mode playYoutube drives; isAdLoad
     * goes true when an ad starts and false only when a video longer than 60000 ms starts.
     */
    private boolean isHasRecordFile, isAdLoad;
    private MediaPlayer mp;
    private SurfaceView surfaceView;
    private YouTubePlayer mYTPlayer;
    private YouTubePlayerView youTubeView;
    private String id = "", path = "";

    private RelativeLayout rlRec;
    private TextView tvRecTime;
    private ImageView imgRecTime;
    /**
     * Count of 100 ms ticks shown in tvRecTime; hideRec never resets it, so a resumed recording
     * keeps counting, and onBackPressed reads it to see whether anything was recorded.
     */
    private int recordTime;
    private Timer countTime, viewTimer;
    /**
     * Seconds of playback counted by viewTimer, compared against 75 in startDelayTime and
     * onDestroy.
     */
    private int countViewTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_youtube);
        try {
            youTubeView = findViewById(R.id.youtube_view);
        } catch (Exception e) {
        }

        id = getIntent().getStringExtra("ID");
        path = getIntent().getStringExtra("PATH");
        rlRec = findViewById(R.id.rlRec);
        tvRecTime = findViewById(R.id.tvRecTime);
        imgRecTime = findViewById(R.id.imgRecTime);
        surfaceView = this.findViewById(R.id.surfaceview);
        // Lets surfaceCreated attach mp to the surface once the surface exists, which happens
        // after onCreate returns.
        surfaceView.getHolder().addCallback(this);

        // path is null when the extra is missing; only a file that exists switches to local
        // playback, otherwise playYoutube drives native recording.
        if (path != null) {
            if (new File(path).exists()) {
                isHasRecordFile = true;
            }
        }

        play();
    }

    /**
     * When a YouTube player already exists this only resumes it; otherwise it builds the local
     * player and initializes the YouTube view.
     */
    private void play() {
        try {
            if (mYTPlayer == null) {
                if (isHasRecordFile) {
                    try {
                        mp = new MediaPlayer();
                        mp.setDataSource(path);
                        // prepareAsync returns before the file is ready, so mp is not started
                        // here; surfaceCreated and playYoutube start it later.
                        mp.prepareAsync();

                        // Only .mp4 paths size the preview surface from the video's dimensions;
                        // other files leave surfaceView as laid out.
                        if (path.endsWith(".mp4")) {
                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    initVideoView(mediaPlayer.getVideoHeight(), mediaPlayer.getVideoWidth());
                                }
                            });
                        }
                    } catch (IOException e) {
                        // On failure mp is released and nulled, so the later null checks skip it,
                        // while isHasRecordFile stays true and recording mode is still not
                        // entered.
                        e.printStackTrace();
                        mp.release();
                        mp = null;
                    }
                }

                if (id == null)
                    id = "";

                // Initialization is asynchronous; its result arrives in onInitializationSuccess or
                // onInitializationFailure.
                youTubeView.initialize("test", this);
            } else {
                mYTPlayer.play();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        // On a restored player no listeners are installed and mYTPlayer stays null.
        if (!wasRestored) {
            try {
                // cueVideo loads without playing; onLoaded below then starts playback.
                player.cueVideo(id);
                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoaded(String videoId) {
                        player.play();
                    }

                    // Pauses the local file or recording so it does not run during the ad.
                    @Override
                    public void onAdStarted() {
                        isAdLoad = true;
                        playYoutube(false);
                    }

                    @Override
                    public void onVideoStarted() {
                        // A started video of 60000 ms or less is treated as still the ad: a 45000
                        // ms item keeps isAdLoad true, so onPlaying skips syncing.
                        if (player.getDurationMillis() > 60000 && isAdLoad) {
                            isAdLoad = false;
                        }
                    }

                    @Override
                    public void onVideoEnded() {
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {
                        // Only NOT_PLAYABLE reports the id, releases the player, opens the watch
                        // page and finishes; the toast below shows for every error.
                        if (errorReason.equals(YouTubePlayer.ErrorReason.NOT_PLAYABLE)) {
                            RequestApiKaraoke.updateUnableSong(id);
                            try {
                                player.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OpenFileUtils.openLink(YoutubeOldActivity.this, "https://www.youtube.com/watch?v=" + id);
                            finish();
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                });

                player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                    @Override
                    public void onPlaying() {
                        // Seeking mp to YouTube's current position before starting keeps the file
                        // aligned with the video after a pause or buffering.
                        if (!isAdLoad) {
                            if (mp != null)
                                mp.seekTo(player.getCurrentTimeMillis());
                            playYoutube(true);
                        }
                    }

                    @Override
                    public void onPaused() {
                        playYoutube(false);
                    }

                    @Override
                    public void onStopped() {
                        if (!isAdLoad && player.getDurationMillis() > 60000)
                            playYoutube(false);

                        // Counts as finished when stopped in the last 3000 ms of a video over
                        // 60000 ms: with duration 200000, a position of 198500 exceeds 197000. The
                        // next song opens only when AUTO_PLAY is set and either a local file plays
                        // or recording is off.
                        if (!isAdLoad && player.getDurationMillis() > 60000 && player.getCurrentTimeMillis() > player.getDurationMillis() - 3000) {
                            if (Utils.getBooleanPreferences(getApplicationContext(), "AUTO_PLAY") && (isHasRecordFile || !isRecord())) {
                                finish();
                                InterfaceUtils.sendEvent("OPEN_NEXT_SONG");
                            }
                        }
                    }

                    @Override
                    public void onBuffering(boolean isBuffering) {

                    }

                    @Override
                    public void onSeekTo(int newPositionMillis) {
                        // Pausing and jumping mp here leaves it stopped until onPlaying restarts
                        // it at the matching position.
                        pauseMedia();
                        if (mp != null)
                            mp.seekTo(newPositionMillis);
                    }
                });

                mYTPlayer = player;
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Read from preferences on every call, so a changed setting applies at the next play or pause.
     */
    public boolean isRecord() {
        return Utils.getBooleanPreferences(getApplicationContext(), "IS_RECORD");
    }

    /**
     * With recording off, a CHANGE_STATE event is sent instead and no indicator is shown.
     */
    private void startRecordNative() {
        if (isRecord()) {
            showRec();
            InterfaceUtils.sendEvent("CHANGE_NATIVE_OPTION", "START_RECORD");
        } else {
            InterfaceUtils.sendEvent("CHANGE_NATIVE_OPTION", "CHANGE_STATE");
        }
    }

    private void pauseRecordNative() {
        if (isRecord()) {
            hideRec();
            InterfaceUtils.sendEvent("CHANGE_NATIVE_OPTION", "PAUSE_RECORD");
        }
    }

    /**
     * Local-file mode starts or pauses mp; recording mode starts or pauses the native recording;
     * the viewing timer follows play state in both modes.
     */
    private void playYoutube(boolean isPlay) {
        if (isHasRecordFile) {
            if (isPlay && mp != null)
                mp.start();
            else
                pauseMedia();
        } else {
            if (isPlay)
                startRecordNative();
            else
                pauseRecordNative();
        }
        if (isPlay)
            startDelayTime();
        else
            stopDelayTime();
    }

    private void showRec() {
        rlRec.setVisibility(View.VISIBLE);
        // Alpha 1 to 0 over 500 ms, repeated in reverse forever, so the indicator blinks once per
        // second.
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        imgRecTime.startAnimation(anim);

        // A cancelled Timer cannot be reused, so the old one is cancelled and a new one made,
        // keeping a single counter running.
        if (countTime != null)
            countTime.cancel();
        countTime = new Timer();
        countTime.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's thread, so the text update and increment go to the
                // UI thread; after 15 ticks it shows 1500 ms.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvRecTime.setText(Utils.convertMilisecondToMinute(recordTime * 100));
                        recordTime++;
                    }
                });
            }
        }, 100, 100);
    }

    private void hideRec() {
        if (countTime != null)
            countTime.cancel();

        imgRecTime.clearAnimation();
        rlRec.setVisibility(View.GONE);
    }

    private void pauseMedia() {
        if (mp != null && mp.isPlaying())
            mp.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 75 means 75 seconds of playback counted by viewTimer.
        if (countViewTime >= 75) {
            InterfaceUtils.sendEvent("REQUEST_COUNT");
        }
        releaseAndSaveFile();
    }

    private void releaseAndSaveFile() {
        // The release event depends only on the preference, not on the mode.
        if (isRecord())
            InterfaceUtils.sendEvent("CHANGE_NATIVE_OPTION", "RELEASE");
        if (mYTPlayer != null) {
            try {
                mYTPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mp != null) {
            mp.release();
        }
        hideRec();
        stopDelayTime();
    }

    @Override
    public void onBackPressed() {
        // Only in recording mode with at least one 100 ms tick recorded does back send
        // RECORD_OPTION and pause the video before closing.
        if (mYTPlayer != null && !isHasRecordFile && recordTime > 0 && isRecord()) {
            InterfaceUtils.sendEvent("CHANGE_NATIVE_OPTION", "RECORD_OPTION");
            try {
                mYTPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    private void startDelayTime() {
        // Once 75 is reached no new timer starts, but a timer already running keeps counting past
        // it.
        if (countViewTime < 75) {
            if (viewTimer != null) {
                viewTimer.cancel();
            }
            viewTimer = new Timer();
            viewTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countViewTime++;
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private void stopDelayTime() {
        if (viewTimer != null)
            viewTimer.cancel();
    }

    private void initVideoView(int videoHeight, int videoWidth) {
        if (videoWidth == 0) // an .mp4 with sound only has no picture to show
            return;
        boolean isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        // Preview takes two thirds of the screen width, half of that in landscape
        int width = Utils.getScreenWidth() * 2 / 3;
        if (!isPortrait)
            width = width / 2;

        // Integer arithmetic: with screen width 1920 and a 1280x720 video, portrait gives 1280x720
        // and landscape 640x360.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, videoHeight * width / videoWidth);
        surfaceView.setLayoutParams(lp);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the surface and leaves mp paused; an IllegalStateException, such as when mp is
        // not yet prepared, is caught and printed.
        try {
            if (mp != null) {
                mp.setDisplay(holder);
                mp.start();
                mp.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Without a working player the watch page is opened for id and the activity closes.
        OpenFileUtils.openLink(this, "https://www.youtube.com/watch?v=" + id);
        finish();
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Gives the base class the view to re-initialize when it recovers from a failure.
        return youTubeView;
    }
}
