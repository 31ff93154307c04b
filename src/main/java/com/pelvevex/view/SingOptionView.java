/*
 * Binds the sing-options panel. Its on/off switches and six effect sliders are all kept in default
 * SharedPreferences, and after each effect change it sends "VoiceChanger" to the native voice
 * engine, which takes its values from those preferences. The engine is created here; callers pass
 * other events through updateNative and stop it with releaseNative. A checked show/hide switch
 * collapses the settings block, and its state is also saved.
 */
package com.pelvevex.view;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.pelvevex.karaoke.VoiceNativeKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.Utils;

// The sing-options panel of KaraokeInfoActivity (layout_sing_option): what to record, what to hear, what to play next, and the voice effects.
public class SingOptionView {
    /**
     * Parallel arrays indexed like mEffectTexts and mEffectBars; the defaults are written only by
     * the reset button, so a key that was never set reads as 0 in showEffect.
     */
    private static final String[] EFFECT_KEYS = {"Reverb", "Echo", "Volume", "low", "mid", "high"};
    private static final int[] EFFECT_DEFAULTS = {50, 60, 50, 50, 50, 40};

    public VoiceNativeKaraoke mNativeVoice;
    private Activity mContext;
    private LinearLayout llRecordOption, llSetting;
    private SwitchCompat sSingOptionShowHide;
    private TextView[] mEffectTexts;
    private SeekBar[] mEffectBars;

    public SingOptionView(Activity context) {
        mContext = context;
        mNativeVoice = new VoiceNativeKaraoke(context);
        llRecordOption = context.findViewById(R.id.llRecordOption);
        llSetting = context.findViewById(R.id.llSetting);
        sSingOptionShowHide = context.findViewById(R.id.sSingOptionShowHide);
        TextView tvReset = context.findViewById(R.id.tvReset);

        // Each switch starts from its saved value and writes back on every change.
        initSwitch(R.id.sRecord, "IS_RECORD");
        initSwitch(R.id.sVoice, "IS_VOICE");
        initSwitch(R.id.sRecordVideo, "RECORD_VIDEO");
        initSwitch(R.id.sFrontCamera, "IS_FRONT_CAMERA");
        initSwitch(R.id.sAutoPlay, "AUTO_PLAY");
        initSwitch(R.id.sAllSong, "ALL_SONG");

        mEffectTexts = new TextView[]{context.findViewById(R.id.tvReverb), context.findViewById(R.id.tvEcho), context.findViewById(R.id.tvVolume),
                context.findViewById(R.id.tvLow), context.findViewById(R.id.tvMid), context.findViewById(R.id.tvHigh)};
        mEffectBars = new SeekBar[]{context.findViewById(R.id.sbReverb), context.findViewById(R.id.sbEcho), context.findViewById(R.id.sbVolume),
                context.findViewById(R.id.sbLow), context.findViewById(R.id.sbMid), context.findViewById(R.id.sbHigh)};
        for (int i = 0; i < EFFECT_KEYS.length; i++) {
            initEffect(i);
        }

        tvReset.setOnClickListener(v -> {
            for (int i = 0; i < EFFECT_KEYS.length; i++) {
                // Defaults are written first so that showEffect, which reads from preferences,
                // shows the new values.
                Utils.setIntPreferences(mContext, EFFECT_KEYS[i], EFFECT_DEFAULTS[i]);
                showEffect(i);
            }
            // Sent once after all six values are stored, so the engine reapplies them together.
            mNativeVoice.eventKaraoke(new String[]{"VoiceChanger"});
        });
        TouchEffectUtils.attach(tvReset);

        // Restored before the listener is set, so this restore does not save the state again.
        sSingOptionShowHide.setChecked(Utils.getBooleanPreferences(mContext, "SingOptionShowHide"));
        showSetting();
        sSingOptionShowHide.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Utils.setBooleanPreferences(mContext, "SingOptionShowHide", isChecked);
            showSetting();
        });
    }

    private void initSwitch(int id, final String key) {
        SwitchCompat s = mContext.findViewById(id);
        s.setChecked(Utils.getBooleanPreferences(mContext, key));
        s.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Utils.setBooleanPreferences(mContext, key, isChecked);
            // Turning on video recording asks for camera permission straight away; 4105 is the
            // request code passed along.
            if (isChecked && key.equals("RECORD_VIDEO")) {
                LocalDataUtils.checkPermissions(mContext, Manifest.permission.CAMERA, 4105);
            }
        });
    }

    private void initEffect(final int i) {
        // Shows the stored value before the listener is attached; the listener's onProgressChanged
        // does nothing, so showEffect also sets the label.
        showEffect(i);
        mEffectBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved on release only, then redrawn from preferences and passed to the engine.
                Utils.setIntPreferences(mContext, EFFECT_KEYS[i], seekBar.getProgress());
                showEffect(i);
                mNativeVoice.eventKaraoke(new String[]{"VoiceChanger"});
            }
        });
    }

    private void showEffect(int i) {
        // A key never written reads as 0 from getIntPreferences.
        int value = Utils.getIntPreferences(mContext, EFFECT_KEYS[i]);
        mEffectBars[i].setProgress(value);
        mEffectTexts[i].setText(value + "/100");
    }

    private void showSetting() {
        // Checked means hidden: the settings block is collapsed and the switch text is coloured
        // with the accent colour, while unchecked shows the block with grey text.
        if (sSingOptionShowHide.isChecked()) {
            sSingOptionShowHide.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            llSetting.setVisibility(View.GONE);
        } else {
            sSingOptionShowHide.setTextColor(Color.GRAY);
            llSetting.setVisibility(View.VISIBLE);
        }
    }

    // Recording, monitoring and effects only apply when singing live, not when a recording is played back
    public void enableSDK(boolean enable) {
        // Shows or hides only the record-option block; switch and effect states stay as saved.
        llRecordOption.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void updateNative(String[] event) {
        mNativeVoice.eventKaraoke(event);
    }

    public void releaseNative() {
        mNativeVoice.stopRecordAndPlay();
    }

    public boolean isVoice() {
        return Utils.getBooleanPreferences(mContext, "IS_VOICE");
    }
}
