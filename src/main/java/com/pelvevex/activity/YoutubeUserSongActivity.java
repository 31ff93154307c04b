/*
 * Plays a locally stored recording from the "PATH" extra in step with a YouTube video from the
 * "id" extra, and counts how long they play together. onCreate calls playSong, which prepares a
 * MediaPlayer; only once it is prepared does the activity size the video surface and start the
 * YouTube player. From then on the YouTube listeners drive the local player: they pause it for
 * ads, resume and seek it to match the video, and open the next song near the end. A Timer counts
 * playing seconds, and onDestroy reports a view for the "song" id once 60 are reached.
 */
package com.pelvevex.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pelvevex.data.DeleteData;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class YoutubeUserSongActivity extends YouTubeFailureRecoveryActivity implements SurfaceHolder.Callback, YouTubePlayer.OnInitializedListener {

    /**
     * Local media path. It is also the key for history deletion and the value handed to the
     * fallback page when the YouTube player fails.
     */
    private String mPath;
    /**
     * YouTube video id to cue. initMedia does nothing unless it is longer than one character.
     */
    private String mID;
    private String mSongID;
    private MediaPlayer mp;
    private Timer viewTimer;
    /**
     * Seconds of synced playback, changed only on the UI thread. A value of 60 or more makes
     * onDestroy send the view count.
     */
    private int countViewTime;
    private YouTubePlayerView youTubeView;
    private YouTubePlayer mYTPlayer;
    private ProgressBar pbMain;
    /**
     * True while a YouTube ad is showing, so onPlaying leaves the local player paused.
     * onVideoStarted decides when it clears.
     */
    private boolean isAdLoad;

    /**
     * Starts or pauses the local player together with the seconds timer, so time is only counted
     * while local audio runs.
     */
    private void changeState(boolean play) {
        try {
            if (play) {
                mp.start();
                startDelayTime();
            } else {
                mp.pause();
                stopDelayTime();
            }
        } catch (IllegalStateException ignored) {
            stopDelayTime();
        }
    }

    /**
     * Prepares mPath asynchronously. All later setup waits for the prepared callback.
     */
    private void initMedia() {
        if (mID != null && mID.length() > 1) {
            mp = new MediaPlayer();
            try {
                mp.setDataSource(mPath);
                mp.prepareAsync();
                // Starting and then pausing leaves the prepared player paused at the beginning
                // with its video size known for initVideo. The YouTube player is initialized only
                // here, so its playback callbacks never reach an unprepared player.
                mp.setOnPreparedListener(mediaPlayer -> {
                    mediaPlayer.start();
                    mediaPlayer.pause();
                    initVideo();
                    pbMain.setVisibility(View.GONE);
                    youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
                });
                // Returning false means MediaPlayer goes on to call the completion listener after
                // an error.
                mp.setOnErrorListener((mediaPlayer, what, extra) -> {
                    pbMain.setVisibility(View.GONE);
                    finish();
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                    return false;
                });
                // Only a track of 3000 ms or less counts as broken here. The listener unregisters
                // itself first so this cleanup runs once, then the history entry for mPath is
                // deleted and the screen closes. Longer tracks ending do nothing here; onStopped
                // handles the end of a song.
                mp.setOnCompletionListener(mediaPlayer -> {
                    if (mediaPlayer.getDuration() <= 3000) {
                        mediaPlayer.setOnCompletionListener(null);
                        GlobalUtils.sIsReset = true;
                        DeleteData.deleleHistorySong(mPath);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                pbMain.setVisibility(View.GONE);
                finish();
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows and sizes the video surface for .mp4 files. Any other path keeps no visible video.
     */
    private void initVideo() {
        try {
            if (!mPath.endsWith(".mp4"))
                return;
            SurfaceView surfaceView = findViewById(R.id.surfaceview);
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(this);
            boolean isLan = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // In landscape the surface takes 2/5 of the screen width. A portrait video gets a
            // square box; otherwise height keeps the video's aspect ratio. Example: width 1920
            // gives 768, and a 1280x720 video gives 720*768/1280 = 432. A zero video width throws
            // and is swallowed below, leaving the layout unchanged.
            int sWidth = Utils.getScreenWidth();
            if (isLan)
                sWidth = sWidth * 2 / 5;
            int sHeight = mp.getVideoHeight() > mp.getVideoWidth() ? sWidth : (mp.getVideoHeight() * sWidth / mp.getVideoWidth());
            LinearLayout.LayoutParams vLay = new LinearLayout.LayoutParams(sWidth, sHeight);
            surfaceView.setLayoutParams(vLay);
            surfaceView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At onCreate no YouTube player exists yet, so this path prepares the media. Once a player is
     * stored, it resumes the video instead.
     */
    private void playSong() {
        if (mYTPlayer == null)
            initMedia();
        else
            try {
                mYTPlayer.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void startDelayTime() {
        if (countViewTime < 60) {
            // Any earlier timer is cancelled so two timers never add seconds twice. The 60 check
            // only gates starting: a running timer keeps counting past 60 until stopped.
            if (viewTimer != null)
                viewTimer.cancel();
            viewTimer = new Timer();
            viewTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread. The increment is posted to the UI
                    // thread, where onDestroy reads the value.
                    runOnUiThread(() -> countViewTime += 1);
                }
            }, 1000, 1000);
        }
    }

    private void stopDelayTime() {
        if (viewTimer != null)
            viewTimer.cancel();
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_user_song);
        pbMain = findViewById(R.id.pbMain);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getAttributes().layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        try {
            youTubeView = findViewById(R.id.youtube_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPath = getIntent().getStringExtra("PATH");
        mID = getIntent().getStringExtra("id");
        mSongID = getIntent().getStringExtra("song");
        playSong();
    }

    @Override
    public void onDestroy() {
        if (mYTPlayer != null)
            try {
                mYTPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (mp != null)
            mp.release();
        stopDelayTime();
        if (countViewTime >= 60)
            RequestApiKaraoke.requestUpdateButton("plus", "count_view", mSongID);
        super.onDestroy();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult ytResult) {
        ReplaceToUtils.playVideoPage(this, mPath, mPath, mPath);
        finish();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        if (!wasRestored) {
            player.cueVideo(mID);
            mYTPlayer = player;
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onLoaded(String videoId) {
                    player.play();
                }

                @Override
                public void onAdStarted() {
                    isAdLoad = true;
                    changeState(false);
                }

                @Override
                public void onVideoStarted() {
                    if (player.getDurationMillis() > 60000 && isAdLoad) {
                        isAdLoad = false;
                    }
                }

                @Override
                public void onVideoEnded() {
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                }
            });

            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    if (!isAdLoad) {
                        changeState(true);
                        if (mp != null) {
                            try {
                                mp.seekTo(player.getCurrentTimeMillis());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onPaused() {
                    changeState(false);
                }

                @Override
                public void onStopped() {
                    if (!isAdLoad && player.getDurationMillis() > 60000) {
                        changeState(false);
                    }
                    if (!isAdLoad && player.getDurationMillis() > 60000 && player.getCurrentTimeMillis() > player.getDurationMillis() - 3000) {
                        InterfaceUtils.sendEvent(new String[]{"OPEN_NEXT_SONG"});
                        if (Utils.getBooleanPreferences(getApplicationContext(), "AUTO_PLAY"))
                            finish();
                    }
                }

                @Override
                public void onBuffering(boolean isBuffering) {
                }

                @Override
                public void onSeekTo(int newPositionMillis) {
                    if (mp != null) {
                        mp.seekTo(newPositionMillis);
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If mp is null or not usable, the exception is swallowed and no video frames are shown.
        try {
            mp.setDisplay(holder);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
