/*
 * Plays a local file or an http URL passed in the "PATH" extra through a MediaPlayer drawn on a
 * SurfaceView, with a MediaController driving it through this class's MediaPlayerControl methods.
 * onCreate checks the path and calls openMedia, which prepares the player asynchronously.
 * onPrepared then sizes the view, starts playback and shows the controller. When the "record"
 * extra is true, every start, pause and resume of playback also sends a START_RECORD, PAUSE_RECORD
 * or RESUME_RECORD event through InterfaceUtils and toggles a blinking elapsed-time indicator;
 * onDestroy sends STOP_RECORD. A sing-option panel keeps six voice settings in int preferences and
 * sends "VoiceChanger" events when they change.
 */
package com.pelvevex.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.ads.NativeDialogAds;
import com.pelvevex.data.DeleteData;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
    /**
     * Built on the thread that creates the activity, so posts through it run on the main looper;
     * onPrepared uses it to show the controller.
     */
    private final Handler handler = new Handler();
    private Button btnShare, btnDelete;
    private SurfaceView videoView;
    private MediaController mediaController;
    /**
     * Either a local file path or an http URL; it is both the player's data source and the payload
     * of every record event.
     */
    private String mPath;
    /**
     * Created only by openMedia, so it stays null when onCreate finishes early on a bad path.
     */
    private MediaPlayer mediaPlayer;
    private ImageView imgMusic, imgRecTime;
    private RelativeLayout rlAds, rlRec;
    private boolean isRecord;
    /**
     * Replaced on each showRec and cancelled by hideRec, so at most one counting timer runs at a
     * time.
     */
    private Timer countTime;
    private ProgressBar pbMain;
    private TextView tvRecTime;
    private CardView cvSingOption, cvMedia;
    /**
     * Counts 100 ms ticks of the recording indicator and is never reset, so the shown time keeps
     * adding up across pause and resume.
     */
    private int recordTime;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back finishes on key-up without passing to super; every other key goes through normal
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Width is the screen width, or 19/40 of it in landscape, and height keeps the video's aspect
     * ratio. For example, a 1080-wide portrait screen and a 1280x720 video give 1080 by
     * 1080*720/1280 = 607 (integer division). In landscape a 2000-wide screen gives 950. If either
     * dimension is 0, as for audio-only media, the layout is left as it is.
     */
    private void initVideoView(int height, int width) {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int videoWidth = Utils.getScreenWidth();
        if (isLandscape) {
            videoWidth = (videoWidth * 19) / 40;
        }
        if (height * width != 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoWidth * height / width);
            videoView.setLayoutParams(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media);

        // init
        rlRec = findViewById(R.id.rlRec);
        tvRecTime = findViewById(R.id.tvRecTime);
        imgRecTime = findViewById(R.id.imgRecTime);
        videoView = findViewById(R.id.videoView);
        ImageView ivBackground = findViewById(R.id.imgBackground);
        btnShare = findViewById(R.id.btnShare);
        btnDelete = findViewById(R.id.btnDelete);
        imgMusic = findViewById(R.id.imgMusic);
        TextView tvTitle = findViewById(R.id.tvTitle);
        rlAds = findViewById(R.id.rlAds);
        pbMain = findViewById(R.id.pbMain);
        cvSingOption = findViewById(R.id.cvSingOption);
        cvMedia = findViewById(R.id.cvMedia);

        // Passing 0 and 0 turns off the enter transition animation.
        overridePendingTransition(0, 0);

        // get arguments
        mPath = getIntent().getStringExtra("PATH");
        tvTitle.setText(getIntent().getStringExtra("name"));
        String uriImg = getIntent().getStringExtra("IMAGE");

        // A missing or empty "IMAGE" extra falls back to the stored "IMAGE" preference.
        if (uriImg == null || uriImg.equals("")) {
            uriImg = Utils.getStringPref(getApplicationContext(), "IMAGE");
        }
        isRecord = getIntent().getBooleanExtra("record", false);
        // The path must exist as a file or start with "http". finish() does not leave onCreate, so
        // the listener and sing-option setup below still runs with mediaPlayer left null.
        if (mPath == null || !(new File(mPath).exists() || mPath.startsWith("http"))) {
            finish();
        } else {
            openMedia();
            initAds();
            // set background
            ViewUtils.loadURL(GlobalUtils.optionBur, Utils.getStringPref(getApplicationContext(), "IMAGE"), ivBackground);
            ViewUtils.loadURL(GlobalUtils.optionBackground, uriImg, imgMusic);

            // Remote streams hide both share and delete. Files whose parent is exactly
            // KeyUtils.DOWNLOAD_FOLDER hide only share.
            if (mPath.startsWith("http")) {
                btnShare.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
            } else {
                if (KeyUtils.DOWNLOAD_FOLDER.equals(new File(mPath).getParent())) {
                    btnShare.setVisibility(View.GONE);
                }
            }
        }

        // listeners
        btnShare.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        videoView.setOnClickListener(this);
        imgMusic.setOnClickListener(this);
        cvMedia.setOnClickListener(this);

        // init UI
        initSingOption();
        // Loads an interstitial here so that onDestroy can show it.
        InterstitialAds.loadAdmob(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Stops only when playing, then always releases. This is skipped when openMedia never ran.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        // Cancels the timer so it stops posting text updates once the activity is gone.
        hideRec();
        if (isRecord) {
            InterfaceUtils.sendEvent(new String[]{"STOP_RECORD", mPath});
        }
        InterstitialAds.showAdmob(this);
        super.onDestroy();
    }

    // region MediaPlayer

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any exception, such as a null player, is swallowed, and the surface is then left without
        // video.
        try {
            mediaPlayer.setDisplay(holder);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * The controller reads these three flags to enable pause and both seek buttons.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Any player exception closes the activity but still returns 0, so the controller gets a
     * value. getDuration, isPlaying and seekTo follow the same pattern.
     */
    @Override
    public int getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            finish();
            return 0;
        }
    }

    @Override
    public int getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            finish();
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            finish();
            return false;
        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * The recording is paused before the player, so the two stay in step. Unlike the getters, no
     * exception is caught here.
     */
    @Override
    public void pause() {
        pauseRecordNative();
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int i) {
        try {
            mediaPlayer.seekTo(i);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * The recording resumes first, then playback, mirroring pause().
     */
    @Override
    public void start() {
        resumeRecordNative();
        mediaPlayer.start();
    }

    // end region MediaPlayer

    @Override
    public void onClick(View view) {
        if (view == btnShare) {
            if (mPath != null && new File(mPath).exists()) {
                String type = "audio/*";
                if (mPath.endsWith(".mp4")) {
                    type = "video/*";
                }
                OpenFileUtils.share(this, mPath, type);
                Toast.makeText(getApplicationContext(), getString(R.string.because_of_copyright_issues_from_YouTube),
                        Toast.LENGTH_LONG).show();
            }
        } else if (view == btnDelete) {
            // Deletes the path, closes the screen and raises the shared static flag
            // GlobalUtils.sIsReset.
            DataTempUtils.deletePath(mPath);
            finish();
            GlobalUtils.sIsReset = true;
        } else if (cvMedia == view || imgMusic == view || videoView == view) {
            // Tapping the media card, image or video shows the controller only once openMedia has
            // created it and it is hidden.
            if (mediaController != null && !mediaController.isShowing()) {
                mediaController.show();
            }
        }
    }

    private void initAds() {
        if (!GlobalUtils.isRemoveAd(getApplicationContext())) {
            NativeDialogAds.getView(rlAds);
        } else {
            rlAds.setVisibility(View.GONE);
        }
    }

    /**
     * The slider and the "n/100" label both come from the same int preference, so they always
     * match after this call.
     */
    private void changeItemUI(String key, TextView tv, SeekBar sb) {
        sb.setProgress(Utils.getIntPreferences(getApplicationContext(), key));
        tv.setText(Utils.getIntPreferences(getApplicationContext(), key) + "/100");
    }

    /**
     * Only releasing the slider saves the value, updates the label and sends a single
     * "VoiceChanger" event. Moves during a drag change nothing.
     */
    private void initItemDialog(final String key, final TextView tv, SeekBar sb) {
        changeItemUI(key, tv, sb);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Utils.setIntPreferences(getApplicationContext(), key, seekBar.getProgress());
                tv.setText(seekBar.getProgress() + "/100");
                InterfaceUtils.sendEvent(new String[]{"VoiceChanger"});
            }
        });
    }

    private void initSingOption() {
        // The panel appears when recording or when the "SING" extra is true, and it replaces the
        // two button rows.
        if (isRecord || getIntent().getBooleanExtra("SING", false)) {
            cvSingOption.setVisibility(View.VISIBLE);
            findViewById(R.id.llButton1).setVisibility(View.GONE);
            findViewById(R.id.llButton2).setVisibility(View.GONE);
            // init
            final SwitchCompat sShowHide = cvSingOption.findViewById(R.id.sSingOptionShowHide);
            final LinearLayout llSetting = cvSingOption.findViewById(R.id.llSetting);
            TextView tvReset = cvSingOption.findViewById(R.id.tvReset);
            final TextView tvReverb = cvSingOption.findViewById(R.id.tvReverb);
            final TextView tvEcho = cvSingOption.findViewById(R.id.tvEcho);
            final TextView tvVolume = cvSingOption.findViewById(R.id.tvVolume);
            final TextView tvLow = cvSingOption.findViewById(R.id.tvLow);
            final TextView tvMid = cvSingOption.findViewById(R.id.tvMid);
            final TextView tvHigh = cvSingOption.findViewById(R.id.tvHigh);
            final SeekBar sbReverb = cvSingOption.findViewById(R.id.sbReverb);
            final SeekBar sbEcho = cvSingOption.findViewById(R.id.sbEcho);
            final SeekBar sbVolume = cvSingOption.findViewById(R.id.sbVolume);
            final SeekBar sbLow = cvSingOption.findViewById(R.id.sbLow);
            final SeekBar sbMid = cvSingOption.findViewById(R.id.sbMid);
            final SeekBar sbHigh = cvSingOption.findViewById(R.id.sbHigh);

            // init changes
            initItemDialog("Reverb", tvReverb, sbReverb);
            initItemDialog("Echo", tvEcho, sbEcho);
            initItemDialog("Volume", tvVolume, sbVolume);
            initItemDialog("low", tvLow, sbLow);
            initItemDialog("mid", tvMid, sbMid);
            initItemDialog("high", tvHigh, sbHigh);

            // Resets to fixed defaults: Reverb 50, Echo 60, Volume 50, low 50, mid 50, high 40. It
            // then refreshes every slider and sends one "VoiceChanger" event for the whole batch.
            tvReset.setOnClickListener(v -> {
                Utils.setIntPreferences(v.getContext(), "Reverb", 50);
                Utils.setIntPreferences(v.getContext(), "Echo", 60);
                Utils.setIntPreferences(v.getContext(), "Volume", 50);
                Utils.setIntPreferences(v.getContext(), "low", 50);
                Utils.setIntPreferences(v.getContext(), "mid", 50);
                Utils.setIntPreferences(v.getContext(), "high", 40);

                changeItemUI("Reverb", tvReverb, sbReverb);
                changeItemUI("Echo", tvEcho, sbEcho);
                changeItemUI("Volume", tvVolume, sbVolume);
                changeItemUI("low", tvLow, sbLow);
                changeItemUI("mid", tvMid, sbMid);
                changeItemUI("high", tvHigh, sbHigh);
                InterfaceUtils.sendEvent(new String[]{"VoiceChanger"});
            });

            // init show/hide
            sShowHide.setChecked(Utils.getBooleanPreferences(getApplicationContext(), "SingOptionShowHide"));
            if (sShowHide.isChecked()) {
                sShowHide.setTextColor(Color.parseColor(getString(R.color.colorAccent)));
                llSetting.setVisibility(View.GONE);
            } else {
                sShowHide.setTextColor(Color.GRAY);
                llSetting.setVisibility(View.VISIBLE);
            }
            // listener
            sShowHide.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Utils.setBooleanPreferences(getApplicationContext(), "SingOptionShowHide", isChecked);
                if (sShowHide.isChecked()) {
                    sShowHide.setTextColor(Color.parseColor(getString(R.color.colorAccent)));
                    llSetting.setVisibility(View.GONE);
                } else {
                    sShowHide.setTextColor(Color.GRAY);
                    llSetting.setVisibility(View.VISIBLE);
                }
            });
            TouchEffectUtils.attach(tvReset);
        } else {
            cvSingOption.setVisibility(View.GONE);
        }
    }

    private void openMedia() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mPath);
            // Preparation runs asynchronously, and onPrepared does the rest of the start-up.
            mediaPlayer.prepareAsync();
            mediaController = new MediaController(this);
            mediaPlayer.setOnPreparedListener(this);
            // Media longer than 3000 ms loops back to 0. Shorter media, for example a 2500 ms
            // clip, counts as an error: the listener is removed, the history entry is deleted, the
            // reset flag is raised, and an error toast is shown before the activity finishes.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                if (mediaPlayer.getDuration() > 3000) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else {
                    mediaPlayer.setOnCompletionListener(null);
                    GlobalUtils.sIsReset = true;
                    DeleteData.deleleHistorySong(mPath);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            // Registering here lets surfaceCreated attach the player to the surface once it
            // exists.
            videoView.getHolder().addCallback(this);
            // Recordings never offer delete or share, whatever onCreate chose earlier.
            if (isRecord) {
                btnDelete.setVisibility(View.GONE);
                btnShare.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void hideRec() {
        if (countTime != null) {
            countTime.cancel();
        }
        imgRecTime.clearAnimation();
        rlRec.setVisibility(View.GONE);
    }

    /**
     * Alpha runs from 1 to 0 over 500 ms and reverses forever, which makes the indicator blink.
     */
    private void showRec() {
        rlRec.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imgRecTime.startAnimation(animation);
        if (countTime != null) {
            countTime.cancel();
        }
        countTime = new Timer();
        // Every 100 ms the UI thread shows recordTime*100 milliseconds and then increments the
        // counter; after 10 ticks the text reflects 1000 ms. The increment runs on the UI thread,
        // so only that thread touches recordTime.
        countTime.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    tvRecTime.setText(Utils.convertMilisecondToMinute(recordTime * 100));
                    recordTime++;
                });
            }
        }, 100, 100);
    }

    /**
     * Record events and the indicator fire only when the "record" extra was set. The same holds
     * for pauseRecordNative and startRecordNative.
     */
    private void resumeRecordNative() {
        if (isRecord) {
            showRec();
            InterfaceUtils.sendEvent(new String[]{"RESUME_RECORD", mPath});
        }
    }

    private void pauseRecordNative() {
        if (isRecord) {
            hideRec();
            InterfaceUtils.sendEvent(new String[]{"PAUSE_RECORD", mPath});
        }
    }

    private void startRecordNative() {
        if (isRecord) {
            showRec();
            InterfaceUtils.sendEvent(new String[]{"START_RECORD", mPath});
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The player passes height and width here in that order, matching initVideoView's
        // parameters.
        initVideoView(mediaPlayer.getVideoHeight(), mediaPlayer.getVideoWidth());
        mediaPlayer.start();

        // The recording starts only after playback begins, so it lines up with the first audio.
        startRecordNative();
        mediaController.setMediaPlayer(this);

        // Matching ignores case: .mp3 and .wav show the cover image instead of the surface, and
        // everything else shows the video. Both anchor the controller to cvMedia.
        if (mPath.toLowerCase().endsWith(".mp3") || mPath.toLowerCase().endsWith(".wav")) {
            imgMusic.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            mediaController.setAnchorView(cvMedia);
        } else {
            videoView.setVisibility(View.VISIBLE);
            imgMusic.setVisibility(View.GONE);
            mediaController.setAnchorView(cvMedia);
        }

        // Showing the controller is posted so that it runs after this callback. BadTokenException
        // is caught in case the window is no longer valid.
        handler.post(() -> {
            try {
                mediaController.setEnabled(true);
                mediaController.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        });
        // Hides the loading indicator once the media is ready.
        pbMain.setVisibility(View.GONE);
    }
}
