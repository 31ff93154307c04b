// Stand-in for the YouTube Android Player API (not served on Maven Central): the player view.
// It shows no video; its player keeps a 3-minute video's position on the main looper's clock
// (SystemClock.uptimeMillis) and reports loading, playing, pausing, seeking and the end through
// the listeners, always posted to the main looper.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hands out a fresh simulated player per initialize call. The player turns play, pause and seek
 * into posted listener callbacks, plus a delayed end-of-video runnable that is rescheduled
 * whenever the position jumps.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored and initialization always succeeds, while the real API can
        // call onInitializationFailure, for example when the YouTube app is missing.
        final Player player = new Player();
        player.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private static class Player implements YouTubePlayer {
        /**
         * Every cued id gets this fixed length, where the real player reports each video's own
         * duration.
         */
        private static final int DURATION = 3 * 60 * 1000;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener mStateListener;
        private PlaybackEventListener mPlaybackListener;
        private String mVideoId;
        private boolean mPlaying, mStarted;
        private int mPosition;
        private long mPlayStart;

        private final Runnable mEnd = new Runnable() {
            @Override
            public void run() {
                mPosition = DURATION;
                mPlaying = false;
                if (mStateListener != null) mStateListener.onVideoEnded();
                if (mPlaybackListener != null) mPlaybackListener.onStopped();
            }
        };

        @Override
        public void cueVideo(final String videoId) {
            mHandler.removeCallbacksAndMessages(null);
            mVideoId = videoId;
            mPlaying = false;
            mStarted = false;
            mPosition = 0;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mStateListener != null) {
                        mStateListener.onLoading();
                        mStateListener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void play() {
            if (mVideoId == null || mPlaying) return;
            if (mPosition >= DURATION) mPosition = 0;
            mPlaying = true;
            mPlayStart = SystemClock.uptimeMillis();
            mHandler.postDelayed(mEnd, DURATION - mPosition);
            final boolean first = !mStarted;
            mStarted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (first && mStateListener != null) mStateListener.onVideoStarted();
                    if (mPlaybackListener != null) mPlaybackListener.onPlaying();
                }
            });
        }

        @Override
        public void pause() {
            if (!mPlaying) return;
            mPosition = getCurrentTimeMillis();
            mPlaying = false;
            mHandler.removeCallbacks(mEnd);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlaybackListener != null) mPlaybackListener.onPaused();
                }
            });
        }

        @Override
        public void release() {
            mHandler.removeCallbacksAndMessages(null);
            mStateListener = null;
            mPlaybackListener = null;
            mVideoId = null;
            mPlaying = false;
        }

        @Override
        public boolean isPlaying() {
            return mPlaying;
        }

        @Override
        public void seekToMillis(int milliSeconds) {
            final int position = Math.max(0, Math.min(DURATION, milliSeconds));
            mPosition = position;
            if (mPlaying) {
                mPlayStart = SystemClock.uptimeMillis();
                mHandler.removeCallbacks(mEnd);
                mHandler.postDelayed(mEnd, DURATION - position);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlaybackListener != null) mPlaybackListener.onSeekTo(position);
                }
            });
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!mPlaying) return mPosition;
            return (int) Math.min(DURATION, mPosition + SystemClock.uptimeMillis() - mPlayStart);
        }

        @Override
        public int getDurationMillis() {
            return mVideoId == null ? 0 : DURATION;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            mPlaybackListener = listener;
        }
    }
}
