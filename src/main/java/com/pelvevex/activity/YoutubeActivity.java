/*
 * Plays a YouTube karaoke video full-screen in landscape and, alongside it, either replays a saved
 * recording in sync or records the singer. When the file named by the PATH extra exists, a
 * MediaPlayer follows the YouTube player's play, pause and seek callbacks. Otherwise, if recording
 * is enabled, camera2 streams into a preview SurfaceView and a MediaRecorder, and a separate
 * native recording is driven through InterfaceUtils events. The camera is opened in onCreate; once
 * it opens, the preview is sized, and surfaceCreated builds the capture session. Every YouTube
 * state change goes through playYoutube, and onDestroy stops the recorder and releases everything.
 */
package com.pelvevex.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Range;
import android.view.Surface;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Acts as SurfaceHolder.Callback so the preview surface's creation can attach either the camera
 * session or the replay player, and as the YouTube init listener so playback callbacks can be
 * wired once the player exists.
 */
public class YoutubeActivity extends YouTubeFailureRecoveryActivity implements SurfaceHolder.Callback, YouTubePlayer.OnInitializedListener {

    /**
     * Plays the saved recording at path; created only when that file exists.
     */
    private MediaPlayer mp;
    /**
     * Records the camera into record_path + ".mp4"; it is null until the first surfaceCreated with
     * an open camera, and null again after releaseRecord.
     */
    private MediaRecorder recorderVideo;
    private SurfaceView surfaceView;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;
    /**
     * Held while a camera open is pending; released by each camera state callback, and acquired by
     * stopCamera so closing waits for the open to finish.
     */
    private Semaphore mCameraOpenCloseLock;

    /**
     * countTime ticks the on-screen record clock; viewTimer counts seconds of playback.
     */
    private Timer countTime, viewTimer;
    private ImageView imgRecTime;
    private TextView tvRecTime;
    private RelativeLayout rlRec;

    /**
     * countViewTime is in seconds of playback; recordTime is in tenths of a second shown by the
     * record clock.
     */
    private int countViewTime, recordTime;
    /**
     * isPauseVideo tells startRecordVideo to resume rather than start; isAdLoad is true from ad
     * start until a video over a minute long starts; isLoadFail marks a YouTube load error.
     */
    private boolean isPauseVideo, isAdLoad, isHasRecordFile, isLoadFail;
    private String id = "", path = "", record_path = "";
    private YouTubePlayerView youTubeView;
    private YouTubePlayer mYTPlayer;

    private CameraDevice.StateCallback mCameraStateCB;

    /**
     * Read each time rather than cached, so every check follows the current IS_RECORD preference.
     */
    public boolean isRecord() {
        return Utils.getBooleanPreferences(getApplicationContext(), "IS_RECORD");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup closes the activity instead of leaving it half built.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_youtube);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                this.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Hides the navigation bar; sticky immersive mode re-hides it after a swipe.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            youTubeView = findViewById(R.id.youtube_view);

            Intent intent = getIntent();
            // id may be null here; play() replaces null with an empty string before the player is
            // initialized.
            id = intent.getStringExtra("ID");
            path = intent.getStringExtra("PATH");
            record_path = intent.getStringExtra("RECORD_PATH");

            rlRec = findViewById(R.id.rlRec);
            tvRecTime = findViewById(R.id.tvRecTime);
            imgRecTime = findViewById(R.id.imgRecTime);
            surfaceView = findViewById(R.id.surfaceview);
            surfaceView.getHolder().addCallback(this);

            // A session replays only when path names an existing file; otherwise it is a recording
            // session.
            if (path != null && new File(path).exists()) isHasRecordFile = true;
            play();
        } catch (Exception e) {
            e.fillInStackTrace();
            finish();
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    /**
     * Example: ranges [15,15], [7,30], [30,30] skip [15,15], keep [7,30], ignore [30,30] as not
     * higher, and request [10,30]. On any exception the request keeps its template default.
     * mCameraDevice must already be open.
     */
    private void setTargetFpsRange(CaptureRequest.Builder requestBuilder) {
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                CameraCharacteristics mCameraCharacteristics = manager.getCameraCharacteristics(mCameraDevice.getId());
                // Pick the available FPS range with the highest upper bound (at least 16)
                Range<Integer>[] ranges = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                Range<Integer> maxRange = null;
                if (ranges != null) {
                    for (Range<Integer> range : ranges) {
                        if (range.getUpper() < 16)
                            continue;
                        if (maxRange == null || range.getUpper() > maxRange.getUpper()) {
                            maxRange = range;
                        }
                    }
                    if (maxRange != null) {
                        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range.create(10, maxRange.getUpper()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the record clock and blink but leaves recordTime as it is, so a later showRec
     * continues the count.
     */
    private void hideRec() {
        if (countTime != null) countTime.cancel();
        imgRecTime.clearAnimation();
        rlRec.setVisibility(View.GONE);
    }

    /**
     * Builds a Surface-fed recorder from the first available profile, in the order 480P, 720P,
     * HIGH, LOW. The setters follow MediaRecorder's required order: source, then format and
     * encoder settings, then output file, then prepare. On failure, RECORD_VIDEO is turned off so
     * later sessions skip the camera.
     */
    private void initRecordCamera() {
        if (recorderVideo != null) return; // the preview's surface came up again: the take goes on in the same recorder
        try {
            recorderVideo = new MediaRecorder();
            recorderVideo.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            CamcorderProfile camcorderProfile = null;
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }
            if (camcorderProfile != null) {
                recorderVideo.setOutputFormat(camcorderProfile.fileFormat);
                int videoFrame = camcorderProfile.videoFrameRate;
                // Example: a 60 fps profile is recorded at 30 fps; 24 fps stays 24.
                if (videoFrame > 30)
                    videoFrame = 30;
                recorderVideo.setVideoFrameRate(videoFrame);
                recorderVideo.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
                recorderVideo.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
                recorderVideo.setVideoEncoder(camcorderProfile.videoCodec);
            }
            recorderVideo.setOutputFile(record_path + ".mp4");
            // 600000 ms caps one take at ten minutes.
            recorderVideo.setMaxDuration(600000);
            recorderVideo.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.cannot_open_camera),
                    Toast.LENGTH_LONG).show();
            Utils.setBooleanPreferences(getApplicationContext(), "RECORD_VIDEO", false);
        }
    }

    /**
     * Width is two thirds of Utils.getScreenWidth(), halved in landscape, and height keeps the
     * aspect ratio. Example: width 1920 in landscape gives w = 640; a 640x480 video gives h =
     * 640*480/640 = 480. The arguments come height first.
     */
    private void initVideoView(int videoHeight, int videoWidth) {
        if (videoWidth == 0) return; // an .mp4 with sound only has no picture to show
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int w = Utils.getScreenWidth() * 2 / 3;
        if (isLandscape) w = w / 2;
        int h = w * videoHeight / videoWidth;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        surfaceView.setLayoutParams(layoutParams);
        // Once the view is visible, its surface can be created, and surfaceCreated attaches the
        // camera or the player.
        surfaceView.setVisibility(View.VISIBLE);
    }

    private void pauseMedia() {
        if (mp != null && mp.isPlaying()) {
            mp.pause();
        }
    }

    /**
     * Only for recording sessions: stops the on-screen clock and asks the native side to pause its
     * recording.
     */
    private void pauseRecordNative() {
        if (isRecord()) {
            hideRec();
            InterfaceUtils.sendEvent(new String[]{"CHANGE_NATIVE_OPTION", "PAUSE_RECORD"});
        }
    }

    /**
     * The isPauseVideo flag makes the next startRecordVideo call resume() on the same file instead
     * of calling start() again.
     */
    private void pauseRecordVideo() {
        try {
            if (recorderVideo != null && !record_path.equals("")) {
                recorderVideo.pause();
                isPauseVideo = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call builds the media side and the YouTube player; later calls just resume
     * the existing player.
     */
    private void play() {
        try {
            if (mYTPlayer == null) {
                if (isHasRecordFile) {
                    try {
                        mp = new MediaPlayer();
                        mp.setDataSource(path);
                        // Preparation runs in the background; for .mp4 files, the surface is sized
                        // from the real video dimensions once they are known.
                        mp.prepareAsync();
                        if (path.endsWith(".mp4"))
                            mp.setOnPreparedListener(mp -> initVideoView(mp.getVideoHeight(), mp.getVideoWidth()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A bad file drops the player, so the session continues with YouTube
                        // alone.
                        mp.release();
                        mp = null;
                    }
                } else if (isRecord() && Utils.getBooleanPreferences(getApplicationContext(), "RECORD_VIDEO")) {
                    startInitCamera();

                }
                if (id == null) id = "";
                // Results arrive in onInitializationSuccess or onInitializationFailure on this
                // activity.
                youTubeView.initialize("YOUTUBE_API_KEY_PLACEHOLDER", this);
            } else mYTPlayer.play();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single switch for every YouTube state change. In replay mode it starts or pauses the saved
     * media. In record mode it starts or pauses both the camera file and the native recording. In
     * both modes it runs or stops the view-time counter.
     */
    private void playYoutube(boolean isPlay) {
        if (isHasRecordFile) {
            if (isPlay) {
                if (mp != null) mp.start();
            } else pauseMedia();
        } else {
            if (isPlay) {
                startRecordVideo();
                startRecordNative();
            } else {
                pauseRecordVideo();
                pauseRecordNative();
            }
        }
        if (isPlay) startDelayTime();
        else stopDelayTime();
    }

    /**
     * stopCamera comes first because stopping the recorder finishes the .mp4 before the camera
     * goes away. The native RELEASE event is skipped after a YouTube load error.
     */
    private void releaseAndSaveFile() {
        stopCamera();
        if (isRecord() && !isLoadFail)
            InterfaceUtils.sendEvent(new String[]{"CHANGE_NATIVE_OPTION", "RELEASE"});
        if (mYTPlayer != null) {
            try {
                mYTPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mp != null) mp.release();
        hideRec();
        stopDelayTime();
    }

    /**
     * stop() finalizes the file; MediaRecorder throws there if no data was captured, for example
     * when start was never called. In that case the partial file is deleted and an error is shown.
     */
    private void releaseRecord() {
        try {
            if (recorderVideo != null) {
                recorderVideo.stop();
                recorderVideo.reset();
                recorderVideo.release();
                recorderVideo = null;
            }
        } catch (Exception e) {
            recorderVideo.release();
            recorderVideo = null;
            FileUtils.deleteFiles(new File(record_path + ".mp4"));
            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One TEMPLATE_RECORD request targets both the preview surface and the recorder surface, and
     * both must be listed when the session is created. Frames reach the file only after
     * startRecordVideo calls start().
     */
    private void showCameraAndPrepareRecord(SurfaceHolder holder) {
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            initRecordCamera();//prepare recorderVideo before the session is created
            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(holder.getSurface());
            builder.addTarget(holder.getSurface());
            surfaces.add(recorderVideo.getSurface());
            builder.addTarget(recorderVideo.getSurface());
            setTargetFpsRange(builder);

            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {

                    mPreviewSession = session;
                    try {
                        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                        // A repeating request keeps frames flowing to both targets until the
                        // camera is closed.
                        mPreviewSession.setRepeatingRequest(builder.build(), null, null);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Blinks the record icon every 500 ms and advances recordTime every 100 ms. The label shows
     * recordTime * 100 ms; for example, 25 ticks show 2500 ms. Updates run on the UI thread, so
     * recordTime is only changed there.
     */
    private void showRec() {
        rlRec.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        imgRecTime.startAnimation(anim);
        // Cancelling first keeps two timers from advancing recordTime at double speed after a
        // pause and resume.
        if (countTime != null) countTime.cancel();
        countTime = new Timer();
        countTime.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        tvRecTime.setText(Utils.convertMilisecondToMinute(recordTime * 100));
                        recordTime++;
                    }
                });
            }
        }, 100, 100);
    }

    /**
     * Counts playback seconds into countViewTime. A new timer starts only while the count is under
     * 90, but a running timer keeps counting past 90 until stopDelayTime cancels it. onDestroy
     * uses the 90-second mark.
     */
    private void startDelayTime() {
        if (countViewTime < 90) {
            if (viewTimer != null) viewTimer.cancel();
            viewTimer = new Timer();
            viewTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            countViewTime++;
                        }
                    });
                }

            }, 1000, 1000);
        }
    }

    /**
     * The lock is taken before opening and released by onOpened, onDisconnected or onError. The id
     * at index 1 is used when there are at least two ids and IS_FRONT_CAMERA is off; otherwise
     * index 0 is used. If the CAMERA permission is missing, no camera opens.
     */
    private void startInitCamera() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            mCameraOpenCloseLock = new Semaphore(1);
            // Each call makes a fresh semaphore, so this wait only fails if something else already
            // holds the new one.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                return;
            }
            String[] cameraId = {};
            if (manager != null) cameraId = manager.getCameraIdList();
            mCameraStateCB = new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    CamcorderProfile camcorderProfile = null;
                    if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                        camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                        camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                        camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                        camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                    }
                    mCameraDevice = camera;
                    // Sizes the preview from the same profile the recorder will pick; without a
                    // profile, it falls back to height 240 and width 320.
                    if (camcorderProfile != null)
                        initVideoView(camcorderProfile.videoFrameHeight, camcorderProfile.videoFrameWidth);
                    else initVideoView(240, 320);
                    mCameraOpenCloseLock.release();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    mCameraOpenCloseLock.release();
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.fail_to_connect_to_camera),
                            Toast.LENGTH_LONG).show();
                    // A camera error disables RECORD_VIDEO, so later sessions record without the
                    // camera.
                    Utils.setBooleanPreferences(getApplicationContext(), "RECORD_VIDEO", false);
                    mCameraOpenCloseLock.release();
                    camera.close();
                    mCameraDevice = null;
                }
            };
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                if (cameraId.length >= 2 && !Utils.getBooleanPreferences(getApplicationContext(), "IS_FRONT_CAMERA"))
                    manager.openCamera(cameraId[1], mCameraStateCB, null);
                else {
                    if (manager != null)
                        manager.openCamera(cameraId[0], mCameraStateCB, new Handler());
                }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.fail_to_connect_to_camera),
                    Toast.LENGTH_LONG).show();
            Utils.setBooleanPreferences(getApplicationContext(), "RECORD_VIDEO", false);
        }
    }

    /**
     * Recording sessions show the clock and send START_RECORD. Other sessions only send
     * CHANGE_STATE.
     */
    private void startRecordNative() {
        if (isRecord()) {
            showRec();
            InterfaceUtils.sendEvent(new String[]{"CHANGE_NATIVE_OPTION", "START_RECORD"});

        } else InterfaceUtils.sendEvent(new String[]{"CHANGE_NATIVE_OPTION", "CHANGE_STATE"});
    }

    /**
     * The first play calls start(); every play after a pause calls resume().
     */
    private void startRecordVideo() {
        try {
            if (recorderVideo != null && !record_path.equals("")) {
                if (!isPauseVideo) recorderVideo.start();
                else {
                    recorderVideo.resume();
                    isPauseVideo = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits on the lock so a camera still opening is not closed mid-open, then closes it and calls
     * the state callback's onClosed directly.
     */
    private void stopCamera() {
        releaseRecord();
        if (mCameraDevice != null) {
            try {
                mCameraOpenCloseLock.acquire();
                if (null != mCameraDevice) {
                    mCameraDevice.close();
                    if (mCameraStateCB != null) mCameraStateCB.onClosed(mCameraDevice);
                    mCameraDevice = null;
                }
            } catch (Exception e) {
                mCameraOpenCloseLock.release();
            }
        }
    }

    private void stopDelayTime() {
        if (viewTimer != null) viewTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Leaving after at least one record tick in a recording session sends RECORD_OPTION and
        // pauses the player first.
        if (mYTPlayer != null && !isHasRecordFile && recordTime > 0 && isRecord()) {
            InterfaceUtils.sendEvent(new String[]{"CHANGE_NATIVE_OPTION", "RECORD_OPTION"});
            try {
                mYTPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sessions watched for 90 seconds or more send REQUEST_COUNT before resources are
        // released.
        if (countViewTime >= 90)
            InterfaceUtils.sendEvent(new String[]{"REQUEST_COUNT"});
        releaseAndSaveFile();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // When the embedded player can't start, the video opens through OpenFileUtils.openLink and
        // this screen closes.
        OpenFileUtils.openLink(YoutubeActivity.this, "https://www.youtube.com/watch?v=" + id);
        finish();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player is left as it is, and mYTPlayer is not set in that case. Any exception
        // during setup leaves mYTPlayer null.
        if (!wasRestored) {
            try {
                // cueVideo only loads the video; onLoaded below starts playback.
                youTubePlayer.cueVideo(id);
                youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                    @Override
                    public void onAdStarted() {
                        isAdLoad = true;
                        // Pausing during an ad keeps ad time out of the recording and the synced
                        // replay.
                        playYoutube(false);
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {
                        // For NOT_PLAYABLE and INTERNAL_ERROR, the song id is reported, and after
                        // 2 s the player is released and playback falls back. Record mode opens
                        // the video externally, and a recording session keeps recording through
                        // playYoutube(true). Replay mode opens the saved file through
                        // ReplaceToUtils. Every error shows a toast.
                        if (errorReason.equals(YouTubePlayer.ErrorReason.NOT_PLAYABLE) ||
                                errorReason.equals(YouTubePlayer.ErrorReason.INTERNAL_ERROR)) {
                            RequestApiKaraoke.updateUnableSong(id);
                            new Handler().postDelayed(() -> {
                                try {
                                    youTubePlayer.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (!isHasRecordFile) {
                                    OpenFileUtils.openLink(YoutubeActivity.this, "https://www.youtube.com/watch?v=" + id);
                                    if (!isRecord())
                                        YoutubeActivity.this.finish();
                                    else playYoutube(true);
                                } else {
                                    ReplaceToUtils.playVideoPage(YoutubeActivity.this, path, path, path);
                                    finish();
                                }
                            }, 2000);
                            // Marks the failure so releaseAndSaveFile skips the native RELEASE
                            // event.
                            isLoadFail = true;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.error) + " " + errorReason.name(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLoaded(String videoId) {
                        youTubePlayer.play();
                    }

                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onVideoEnded() {
                    }

                    @Override
                    public void onVideoStarted() {
                        // A started video longer than one minute is taken to be the song, which
                        // ends the ad state; shorter ones leave it set.
                        if (youTubePlayer.getDurationMillis() > 60000 && isAdLoad)
                            isAdLoad = false;
                    }
                });
                youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

                    @Override
                    public void onBuffering(boolean isBuffering) {
                    }

                    @Override
                    public void onPaused() {
                        playYoutube(false);
                    }

                    @Override
                    public void onPlaying() {
                        // While an ad is flagged, nothing starts. Otherwise the replay is moved to
                        // the YouTube position before both resume, keeping them in step.
                        if (!isAdLoad) {
                            if (mp != null) mp.seekTo(youTubePlayer.getCurrentTimeMillis());
                            playYoutube(true);
                        }
                    }

                    @Override
                    public void onSeekTo(int newPositionMillis) {
                        // The replay pauses at the new position; onPlaying starts it again in
                        // step.
                        pauseMedia();
                        if (mp != null) mp.seekTo(newPositionMillis);
                    }

                    @Override
                    public void onStopped() {
                        // Ads and clips of a minute or less don't pause the recording or replay.
                        if (!isAdLoad && youTubePlayer.getDurationMillis() > 60000) {
                            playYoutube(false);
                        }
                        // Auto-next needs the end within 3 s, AUTO_PLAY on, and a replay or
                        // non-recording session. Example: duration 240000 and position 238500,
                        // which is above 237000, closes this screen and sends OPEN_NEXT_SONG.
                        if (!isAdLoad && youTubePlayer.getDurationMillis() > 60000 &&
                                youTubePlayer.getCurrentTimeMillis() > (youTubePlayer.getDurationMillis() - 3000)
                                && Utils.getBooleanPreferences(getApplicationContext(), "AUTO_PLAY") && (isHasRecordFile || !isRecord())) {
                            YoutubeActivity.this.finish();
                            InterfaceUtils.sendEvent(new String[]{"OPEN_NEXT_SONG"});
                        }
                    }
                });
                // Stored so later play() calls resume this player instead of initializing a new
                // one.
                mYTPlayer = youTubePlayer;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * With an open camera, the capture session is built on this surface. In replay mode, the
     * player is attached to it, and start then pause leaves it paused until onPlaying.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            if (mCameraDevice != null) {
                showCameraAndPrepareRecord(surfaceHolder);
            } else if (mp != null) {
                mp.setDisplay(surfaceHolder);
                mp.start();
                mp.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Size changes need no handling; the recorder and camera are released only from onDestroy.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
