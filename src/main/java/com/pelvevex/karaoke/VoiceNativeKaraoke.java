/*
 * Bridges to a native audio engine that plays the microphone through effects and can record it.
 * startRecordAndPlay starts the engine and sets isNativeOn. While the engine runs, later calls
 * change state, effects or recording through the other native methods instead of restarting it,
 * and stopRecordAndPlay stops it. Effect levels and the record and voice switches come from
 * preferences. The voice flag reaching native code is true only when it was requested and
 * headphones are detected. eventKaraoke dispatches named UI events, and mRecordPath is the base
 * name shared by recording and cleanup.
 */
package com.pelvevex.karaoke;

import android.app.Activity;
import android.os.Handler;

import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceNativeKaraoke {
    private final Activity context;
    /**
     * Base path without extension; the finish event appends .wav and .mp4 to it.
     */
    private String mRecordPath = "";
    /**
     * True between a native start and stopRecordAndPlay; it decides whether calls start the engine
     * or only change its state.
     */
    private boolean isNativeOn = false;

    public VoiceNativeKaraoke(Activity context) {
        this.context = context;
    }

    private native void FrequencyDomain(int samplerate, int buffersize, boolean OnRecord, boolean is_header_on,
                                        float Reverb, float Echo, float volume, float low, float mid, float high,
                                        String output_file, String tempPath);

    private native void ChangeState(boolean OnRecord, boolean isRunning);

    private native void StopDomain();

    private native void StartRecord(boolean OnRecord, boolean isRunning, String outFile);

    private native void ChangeEffect(float Reverb, float Echo, float volume, float low, float mid, float high);

    private native void ChangeStateVoice(boolean isRunning);

    /**
     * Converts stored slider values into six native parameters in the order reverb, echo, volume,
     * low, mid, high. Reverb and echo are divided by 100. Volume is split at 50: 75 gives
     * (75-50)/5 = 5, 25 gives 25/5-10 = -5, and 50 gives 0.
     */
    private float[] getEffectValues() {
        float[] a = new float[6];
        float Reverb = (float) Utils.getIntPreferences(context, "Reverb") / 100;
        float Echo = (float) Utils.getIntPreferences(context, "Echo") / 100;
        float Volume = Utils.getIntPreferences(context, "Volume");
        float low = (float) (Utils.getIntPreferences(context, "low")) / 10;
        float mid = (float) Utils.getIntPreferences(context, "mid") / 10;
        float high = (float) Utils.getIntPreferences(context, "high") / 10;
        float fVolume;
        if (Volume > 50) {
            fVolume = (Volume - 50) / 5;
        } else {
            fVolume = Volume / 5 - 10;
        }
        // Each band is first divided by 10. Values under 5 are then scaled by 1/5 and the rest
        // lowered by 4, so stored 30 gives 0.6, 50 gives 1 and 80 gives 4.
        if (low < 5) {
            low = low / 5;
        } else {
            low = low - 4;
        }
        if (mid < 5) {
            mid = mid / 5;
        } else {
            mid = mid - 4;
        }
        if (high < 5) {
            high = high / 5;
        } else {
            high = high - 4;
        }
        a[0] = Reverb;
        a[1] = Echo;
        a[2] = fVolume;
        a[3] = low;
        a[4] = mid;
        a[5] = high;
        return a;
    }

    private boolean isTurnOnVoice(boolean isTurnOn) {
        return isTurnOn && Utils.isHeadPhone(context.getApplicationContext());
    }

    private void startRecordAndPlay(boolean isRecord,
                                    boolean isTurnOn) {
        float[] a = getEffectValues();
        try {
            // Any running engine is stopped first so only one native session exists.
            stopRecordAndPlay();
            FrequencyDomain(Utils.getSamplerate(context),
                    Utils.getBufferSize(context),
                    isRecord,
                    isTurnOnVoice(isTurnOn), a[0], a[1], a[2],
                    a[3], a[4], a[5], mRecordPath, KeyUtils.RECORD_FOLDER + "tempassa");
        } catch (UnsatisfiedLinkError e) {
            // If the native methods were not yet linked, the library is loaded and the start
            // retried once; a second failure propagates to the caller.
            System.loadLibrary("SuperpoweredExample");
            FrequencyDomain(Utils.getSamplerate(context),
                    Utils.getBufferSize(context),
                    isRecord,
                    isTurnOnVoice(isTurnOn), a[0], a[1], a[2],
                    a[3], a[4], a[5], mRecordPath, KeyUtils.RECORD_FOLDER + "tempassa");
            e.printStackTrace();
        }
        // Set only after a start call returns, so a failed start leaves the flag false.
        isNativeOn = true;
    }

    public void changeStateCustom(boolean isRecord, boolean isTurnOn) {
        try {
            ChangeState(isRecord, isTurnOnVoice(isTurnOn));
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as changeStateCustom, except that both switches are read from preferences.
     */
    public void changeStateJava() {
        boolean isRecord = Utils.getBooleanPreferences(context, "IS_RECORD");
        boolean isTurnOn = Utils.getBooleanPreferences(context, "IS_VOICE");
        try {
            ChangeState(isRecord, isTurnOnVoice(isTurnOn));
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * value[0] names the event; only the finish event reads value[1], parsed as an integer state
     * code.
     */
    public void eventKaraoke(String[] value) {
        switch (value[0]) {
            case "OpenMic":
                // If the engine is off, starts it without recording; otherwise it only switches
                // voice playback.
                if (!isNativeOn) {
                    boolean isTurnOn = Utils.getBooleanPreferences(context, "IS_VOICE");
                    startRecordAndPlay(false, isTurnOnVoice(isTurnOn));
                } else {
                    boolean isTurnOn = Utils.getBooleanPreferences(context, "IS_VOICE");
                    ChangeStateVoice(isTurnOnVoice(isTurnOn));
                }
                break;
            // Like OpenMic but forces the voice switch on, still subject to the headphone check.
            case "OPEN_MIC2":
                if (!isNativeOn) {
                    startRecordAndPlay(false, isTurnOnVoice(true));
                } else {
                    ChangeStateVoice(isTurnOnVoice(true));
                }
                break;
            case "VoiceChanger":
                // Effect changes reach only a running engine. When it is off, the new values are
                // read from preferences at the next start.
                if (isNativeOn) {
                    float[] a = getEffectValues();
                    try {
                        ChangeEffect(a[0], a[1], a[2], a[3], a[4], a[5]);
                    } catch (UnsatisfiedLinkError e) {
                        System.loadLibrary("SuperpoweredExample");
                        ChangeEffect(a[0], a[1], a[2], a[3], a[4], a[5]);
                        e.printStackTrace();
                    }
                }
                break;
            case "FINISH_NATIVE_VOICE":
                int state = Integer.parseInt(value[1]);
                stopRecordAndPlay();
                // State 102 discards the take by deleting both recorded files.
                if (state == 102) {
                    FileUtils.deleteFiles(new File(mRecordPath + ".mp4"));
                    FileUtils.deleteFiles(new File(mRecordPath + ".wav"));
                    return;
                }
                // State 101 finishes the activity and, 500 ms later, opens the editor for the .wav
                // if it exists, or otherwise returns to the main page on tab 2.
                if (state == 101) {
                    final String wavPath = mRecordPath + ".wav";
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (new File(wavPath).exists()) {
                                ReplaceToUtils.EditKaraoke(context, LocalDataUtils.getRecord(new File(wavPath), true));
                            } else {
                                Utils.setIntPreferences(context, "TAB", 2);
                                ReplaceToUtils.MainPage(context);
                            }
                        }
                    }, 500);
                    context.finish();
                    return;
                }
                // Any other state keeps the files and returns to tab 2, flagging the tab change
                // globally.
                Utils.setIntPreferences(context, "TAB", 2);
                GlobalUtils.sIsChangeTab = true;
                context.finish();
                break;
        }
    }

    public String getRecordPath() {
        return mRecordPath;
    }

    public void startNativeVoice(String path) {
        // The path is the record folder, then the given name, then a month-day-hour-minute stamp.
        // Two starts with the same name in the same minute therefore share one path.
        SimpleDateFormat s = new SimpleDateFormat("MM-dd-HH-mm");
        mRecordPath = KeyUtils.RECORD_FOLDER + path + "_" + s.format(new Date());
        if (!isNativeOn) {
            boolean isRecord = Utils.getBooleanPreferences(context, "IS_RECORD");
            boolean isTurnOn = Utils.getBooleanPreferences(context, "IS_VOICE");
            startRecordAndPlay(isRecord, isTurnOn);
        } else {
            changeStateJava();
        }
    }

    /**
     * Uses path as given and always issues StartRecord, starting the engine first if needed;
     * unlike startRecord, there is no retry on link errors.
     */
    public void startNativeVoice(boolean isRecord, boolean isTurnOn, String path) {
        mRecordPath = path;
        if (!isNativeOn) {
            startRecordAndPlay(isRecord, isTurnOn);
        }
        StartRecord(isRecord, isTurnOnVoice(isTurnOn), mRecordPath);
    }

    /**
     * Starts recording to mRecordPath with switches from preferences, loading the native library
     * and retrying once on a link error.
     */
    public void startRecord() {
        boolean isRecord = Utils.getBooleanPreferences(context, "IS_RECORD");
        boolean isTurnOn = Utils.getBooleanPreferences(context, "IS_VOICE");
        try {
            StartRecord(isRecord, isTurnOnVoice(isTurnOn), getRecordPath());
        } catch (UnsatisfiedLinkError e) {
            System.loadLibrary("SuperpoweredExample");
            StartRecord(isRecord, isTurnOnVoice(isTurnOn), getRecordPath());
        }
    }

    public void stopRecordAndPlay() {
        if (isNativeOn) {
            // The flag is cleared before the native stop, so repeated calls stop the engine only
            // once.
            isNativeOn = false;
            StopDomain();
        }
    }
}
