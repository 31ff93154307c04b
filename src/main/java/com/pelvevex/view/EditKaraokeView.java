/*
 * Binds the edit-karaoke screen: the player, waveform, title, cover images and six voice-effect
 * sliders. Each slider saves its value to SharedPreferences under a fixed key and then sends
 * "CHANGE_EFFECT" through InterfaceUtils, so the activity reads the new settings from preferences
 * rather than from this class. Construction resets every effect to its default before the slider
 * listeners are installed. Seeking, playing and saving are also passed on as named events.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlelio.waveform.WaveformView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

// The views of EditKaraokeActivity (activity_edit_karaoke); user actions go to the activity as events.
public class EditKaraokeView implements View.OnClickListener {
    /**
     * Parallel arrays indexed like mEffectTexts and mEffectBars: index 5 (reverb) defaults to 0,
     * the other five to 50. All four must keep the same length and order.
     */
    private static final String[] EFFECT_KEYS = {"EDIT_VOLUMN", "EDIT_PITCH", "EDIT_BASS", "EDIT_MID", "EDIT_TREBLE", "EDIT_REVERB"};
    private static final int[] EFFECT_DEFAULTS = {50, 50, 50, 50, 50, 0};

    public KaraokeModel mItem;
    public YouTubePlayerView youtube_view;
    public SeekBar sbVideoPlayer;
    public WaveformView mRealtimeWaveformView;
    public TextView tvStartTime, tvLoading;
    public SurfaceView surfaceview;
    public ImageView imgMusic, imgPlay, imgPlay2, imgYoutube;
    public Button btnShare, btnUpload, btnEdit;

    private Activity mActivity;
    private TextView[] mEffectTexts;
    private SeekBar[] mEffectBars;

    public EditKaraokeView(Activity activity) {
        mActivity = activity;
        // The item chosen on the previous screen, read from a global holder; it may be null, in
        // which case the title and images below are left unset.
        mItem = (KaraokeModel) GlobalUtils.getInstance().mCurrentItem;
        youtube_view = activity.findViewById(R.id.youtube_view);
        sbVideoPlayer = activity.findViewById(R.id.sbVideoPlayer);
        mRealtimeWaveformView = activity.findViewById(R.id.mRealtimeWaveformView);
        tvStartTime = activity.findViewById(R.id.tvStartTime);
        tvLoading = activity.findViewById(R.id.tvLoading);
        surfaceview = activity.findViewById(R.id.surfaceview);
        imgMusic = activity.findViewById(R.id.imgMusic);
        imgPlay = activity.findViewById(R.id.imgPlay);
        imgPlay2 = activity.findViewById(R.id.imgPlay2);
        imgYoutube = activity.findViewById(R.id.imgYoutube);
        btnShare = activity.findViewById(R.id.btnShare);
        btnUpload = activity.findViewById(R.id.btnUpload);
        btnEdit = activity.findViewById(R.id.btnEdit);
        ImageView imgBack = activity.findViewById(R.id.imgBack);
        TextView tvReset = activity.findViewById(R.id.tvReset);

        if (mItem != null) {
            ((TextView) activity.findViewById(R.id.tvTitle)).setText(mItem.mTitle);
            ViewUtils.loadURL(GlobalUtils.optionSong, mItem.mImage, imgYoutube);
            ViewUtils.loadURL(GlobalUtils.optionBackground, mItem.mImage, imgMusic);
        }

        // Must be built before resetEffects, which writes through these arrays.
        mEffectTexts = new TextView[]{activity.findViewById(R.id.tvVolume), activity.findViewById(R.id.tvPitch), activity.findViewById(R.id.tvBass),
                activity.findViewById(R.id.tvMid), activity.findViewById(R.id.tvTreble), activity.findViewById(R.id.tvReverb)};
        mEffectBars = new SeekBar[]{activity.findViewById(R.id.sbVolume), activity.findViewById(R.id.sbPitch), activity.findViewById(R.id.sbBass),
                activity.findViewById(R.id.sbMid), activity.findViewById(R.id.sbTreble), activity.findViewById(R.id.sbReverb)};
        // Every edit starts from the raw recording
        resetEffects();
        // Listeners go on after the reset, so the reset's setProgress calls fire no save or event;
        // that is why resetEffects sets the labels itself.
        for (int i = 0; i < EFFECT_KEYS.length; i++) {
            initEffect(i);
        }

        sbVideoPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the end of a drag is reported, so the activity seeks once per gesture
                // rather than on every progress step.
                InterfaceUtils.sendEvent("SEEK");
            }
        });

        imgPlay.setOnClickListener(this);
        imgPlay2.setOnClickListener(this);
        imgYoutube.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        TouchEffectUtils.attach(imgPlay);
        TouchEffectUtils.attach(imgPlay2);
        TouchEffectUtils.attach(imgBack);
        TouchEffectUtils.attach(tvReset);
    }

    private void initEffect(final int i) {
        mEffectBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label in step with the bar during a drag and also when resetEffects
                // later moves the bar.
                mEffectTexts[i].setText(progress + "/100");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved first, so the preference already holds the new value when the event is
                // handled.
                Utils.setIntPreferences(mActivity.getApplicationContext(), EFFECT_KEYS[i], seekBar.getProgress());
                InterfaceUtils.sendEvent("CHANGE_EFFECT");
            }
        });
    }

    private void resetEffects() {
        for (int i = 0; i < EFFECT_KEYS.length; i++) {
            // Writes the default to preferences and shows it on both the bar and its label, so
            // stored and displayed values match.
            Utils.setIntPreferences(mActivity.getApplicationContext(), EFFECT_KEYS[i], EFFECT_DEFAULTS[i]);
            mEffectBars[i].setProgress(EFFECT_DEFAULTS[i]);
            mEffectTexts[i].setText(EFFECT_DEFAULTS[i] + "/100");
        }
    }

    @Override
    public void onClick(View view) {
        // All three play controls do the same thing: they hide themselves and ask the activity to
        // start playback.
        if (view == imgPlay || view == imgPlay2 || view == imgYoutube) {
            imgPlay.setVisibility(View.GONE);
            imgPlay2.setVisibility(View.GONE);
            imgYoutube.setVisibility(View.GONE);
            InterfaceUtils.sendEvent("PLAY");
        } else if (view == btnEdit) {
            // If ads are removed, saving goes ahead at once; otherwise a confirm dialog tagged
            // "WATCH_A_VIDEO" offers to save after a video.
            if (GlobalUtils.isRemoveAd(mActivity.getApplicationContext())) {
                InterfaceUtils.sendEvent("OK");
            } else {
                CustomDialog.showConfirmDialog(mActivity, "WATCH_A_VIDEO", "", mActivity.getString(R.string.edit_karaoke_save),
                        mActivity.getString(R.string.edit_karaoke_watch_video), "");
            }
        } else if (view == btnShare) {
            ViewDialog.showShareDialog(mActivity, mItem, null);
        } else if (view == btnUpload) {
            // The item's path is replaced before the upload dialog sees it.
            mItem.mDir = DataTempUtils.getUploadPath(mItem.mDir);
            ViewDialog.showConfirmUploadDialog(mActivity, mItem);
        } else if (view.getId() == R.id.tvReset) {
            resetEffects();
            InterfaceUtils.sendEvent("CHANGE_EFFECT");
        } else if (view.getId() == R.id.imgBack) {
            mActivity.onBackPressed();
        }
    }
}
