/*
 * Plays a video full screen and, when started without a data URI, can also show a camera preview
 * in an overlay surface and record from the camera while the video plays. onCreate chooses between
 * two paths. A data URI only plays that file. Otherwise the extras PATH, STATE and DES supply the
 * video, a state code and the recording output file, and a camera is opened according to
 * preferences. Once the player is prepared, playback starts and changeState may prepare and start
 * a MediaRecorder on the open camera before it reports the state through InterfaceUtils.sendEvent.
 * onDestroy sends a final event, then releases the recorder and then the camera.
 */
package com.pelvevex.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;

public class VideoActivity extends Activity implements SurfaceHolder.Callback {
    private VideoView videoView;
    /**
     * Path of the video to play; an empty PATH extra means nothing is played.
     */
    private String mPath;
    Camera camera;
    MediaRecorder recorder;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Output file for the recording; reset to "" whenever recording is not set up, and sent with
     * the event in onDestroy.
     */
    String des;
    /**
     * Code from the STATE extra, 0 by default: only 2 and 4 allow recording, and 1 and 3 make
     * onDestroy send TurnOffKaraoke.
     */
    int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        videoView = findViewById(R.id.videoView);
        surfaceView = findViewById(R.id.surfaceview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        overridePendingTransition(0, 0);
        // With a data URI there is no surface callback and no camera, and state stays 0, so
        // nothing is ever recorded.
        Uri uri = getIntent().getData();
        if (uri != null) {
            mPath = uri.getPath();
            openMedia();
        } else {
            mPath = getIntent().getStringExtra("PATH");
            state = getIntent().getIntExtra("STATE", 0);
            des = getIntent().getStringExtra("DES");
            surfaceHolder = surfaceView.getHolder();
            // The holder callback attaches the camera preview once the surface exists; the media
            // overlay z-order keeps the preview above the video view's own surface.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.setZOrderMediaOverlay(true);
            // An empty PATH skips playback. changeState runs only from onPrepared, so no recording
            // starts then, though the camera still opens.
            if (!mPath.equals("")) {
                openMedia();
            }
            intCamera();
        }
        // Copies the listener held in GlobalUtils into InterfaceUtils before the onPrepared and
        // onDestroy events are sent.
        InterfaceUtils.mListener = GlobalUtils.mListener;
    }

    /**
     * Opens a camera only when the RECORD_VIDEO preference is true; otherwise it hides the preview
     * surface. With two or more cameras and IS_BACK_CAMERA false, it tries the front camera and
     * falls back to Camera.open(), with a toast if both fail; otherwise it opens the default
     * camera and ignores failure. camera may therefore stay null, which later code checks.
     */
    private void intCamera() {
        if (Utils.getBooleanPreferences(getApplicationContext(), "RECORD_VIDEO")) {
            if (Camera.getNumberOfCameras() >= 2 && !Utils.getBooleanPreferences(getApplicationContext(), "IS_BACK_CAMERA")) {
                try {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } catch (Exception e) {
                    try {
                        camera = Camera.open();
                    } catch (Exception e1) {
                        Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                }
            }
        }
        else {
            surfaceView.setVisibility(View.GONE);
        }
    }

    private void openMedia() {
        videoView.setVideoPath(mPath);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        // Playback starts only when the player is prepared, and changeState runs at that same
        // moment, so recording begins together with the video.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                changeState();
            }
        });
    }

    /**
     * Attaches the preview only if a camera was opened; an error just leaves no preview.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onDestroy() {
        String send[];
        // States 1 and 3 send TurnOffKaraoke and the others send ChangeState, each with "100" and
        // des, which is "" if no recording was set up.
        if (state == 1 || state == 3) {
            send = new String[]{"TurnOffKaraoke", "100", des};
        } else {
            send = new String[]{"ChangeState", "100", des};
        }
        InterfaceUtils.sendEvent(send);
        stopCamera();
        super.onDestroy();
    }

    /**
     * The recorder is released first because it holds the unlocked camera; lock() then takes the
     * camera back before the preview stops and the camera is released.
     */
    private void stopCamera(){
        if (camera != null) {
            releaseRecord();
            camera.lock();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * MediaRecorder.stop() throws if no valid data was recorded; the catch still releases the
     * recorder and shows an error toast.
     */
    private void releaseRecord() {
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
        catch (Exception e){
            recorder.release();
            recorder = null;
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only for state 2 or 4 with RECORD_VIDEO on, an open camera and no recorder yet.
     * For example, state 2 with no camera returns false at the end but keeps des, while any setup
     * exception clears it.
     */
    private boolean initRecordCamera() {
        if ((state != 2 && state != 4) || !Utils.getBooleanPreferences(getApplicationContext(), "RECORD_VIDEO")) {
            des = "";
            return false;
        }
        if (camera != null && recorder == null) {
            try {
                recorder = new MediaRecorder();
                // The camera must be unlocked before setCamera so that the recorder can use it.
                camera.unlock();
                recorder.setCamera(camera);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // Takes the 720p profile when the device has one, else QUALITY_HIGH; the output
                // format is set before the encoder and frame settings, as MediaRecorder requires.
                CamcorderProfile profile = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P) ? CamcorderProfile.get(CamcorderProfile.QUALITY_720P) : CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                recorder.setOutputFormat(profile.fileFormat);
                recorder.setVideoFrameRate(profile.videoFrameRate);
                recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                recorder.setVideoEncodingBitRate(profile.videoBitRate);
                recorder.setVideoEncoder(profile.videoCodec);
                recorder.setOutputFile(des);
                // 3,600,000 ms caps a recording at one hour.
                recorder.setMaxDuration(3600000);
                recorder.prepare();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                des = "";
                return false;
            }
        }
        return false;
    }

    private void changeState() {
        // The state is sent as text, for example state 2 gives {"ChangeState", "2"}. A failed
        // recorder start is only logged, and the event is still sent.
        String send[] = new String[]{"ChangeState", state + ""};
        if (initRecordCamera()) {
            try {
                recorder.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        InterfaceUtils.sendEvent(send);
    }
}
