/*
 * Drives a native audio engine that records the microphone with live effects, and routes karaoke
 * UI events to recording, playback, navigation and backup actions. Three static fields hold the
 * shared state: whether the engine is running, the last chosen mode, and the base path of the
 * current recording, which later events reuse to delete, edit or list its files. eventKaraoke
 * dispatches on the first element of an event array. Sing events set mFileName and mState, start
 * or restart the engine, and then open an online or offline player. Effect levels come from stored
 * preferences, scaled by getEffectsPrice before each native call.
 */
package com.pelvevex.karaoke;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvevex.data.SelectData;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.PackageUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.MainModel;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.ReplaceToUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Controls karaoke recording and playback.
 */

public class VoiceKaraoke {
    /**
     * True once startRecordAndPlay or changeState runs; only stopRecordAndPlay clears it, and that
     * method checks it so StopDomain is not called on an engine already stopped.
     */
    public static boolean isMicOn;
    /**
     * Mode code after the headphone adjustment in eventKaraoke but before the online/offline
     * collapse; passed to the player pages.
     */
    private static int mState;
    /**
     * Base recording path without extension; ".wav" and ".mp4" are appended when the files are
     * deleted or edited.
     */
    private static String mFileName;

    /**
     * Starts the engine with sample rate, buffer size, mode, the six effect values in the order
     * getEffectsPrice returns them, the output path and an asset path.
     */
    public native static void FrequencyDomain(int pSamplerate, int pBuffSize,
                                               int pType, float pReverb, float pEcho, float pVolume, float pLow, float pMid, float
                                                       pHigh,
            String pPathFile, String pPathAssats);

    /**
     * Pushes new effect values to the running engine without restarting it.
     */
    public native static void ChangeEffect(float pReverb, float pEcho, float pVolume, float pLow,
            float pMid, float pHigh);

    public native static void StopDomain();

    public native static void ChangeState(int pType, String pPathFile);

    /**
     * Turns stored integers into engine values. Reverb and echo are divided by 100. Volume above
     * 50 gives (v-50)/5, so 80 gives 6; otherwise v/5-10, so 20 gives -6 and 50 gives 0. Each band
     * is divided by 10, then values under 5 become v/5 and the rest v-4: stored 30 gives 3, then
     * 0.6; stored 70 gives 7, then 3; stored 50 gives 5, then 1.
     */
    private static float[] getEffectsPrice(Context context) {
        float[] result = new float[6];
        float reverb = Utils.getIntPreferences(context, "Reverb") / 100.0f;
        float echo = Utils.getIntPreferences(context, "Echo") / 100.0f;
        float volume = Utils.getIntPreferences(context, "Volume");
        float low = Utils.getIntPreferences(context, "low") / 10.0f;
        float mid = Utils.getIntPreferences(context, "mid") / 10.0f;
        float high = Utils.getIntPreferences(context, "high") / 10.0f;
        if (volume > 50) {
            volume = (volume - 50) / 5.0f;
        } else {
            volume = volume / 5.0f - 10;
        }
        low = low < 5.0f ? low / 5.0f : low - 4.0f;
        mid = mid < 5.0f ? mid / 5.0f : mid - 4.0f;
        high = high < 5.0f ? high / 5.0f : high - 4.0f;
        result[0] = reverb;
        result[1] = echo;
        result[2] = volume;
        result[3] = low;
        result[4] = mid;
        result[5] = high;
        return result;
    }

    /**
     * Switches the mode of the engine and reuses the current mFileName rather than building a new
     * one.
     */
    private static void changeState(int pType) {
        isMicOn = true;
        ChangeState(pType, mFileName);
    }

    /**
     * Builds a default base path stamped with month, day, hour and minute, so two recordings in
     * the same minute get the same name.
     */
    public static void initRecord() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH-mm");
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/SingKaraoke/"
                + "recorded_" + sdf.format(new Date());
    }

    /**
     * Effect values and audio settings are read through the ImageView's context, and the icon
     * shows the active mic before the engine starts.
     */
    public static void startRecordAndPlay(ImageView pMic, int pType) {
        isMicOn = true;
        pMic.setImageResource(R.drawable.ic_main_mic);
        float[] effectPrice = getEffectsPrice(pMic.getContext());
        FrequencyDomain(Utils.getSamplerate(pMic.getContext()), Utils.getBufferSize(pMic.getContext()), pType, effectPrice[0],
                effectPrice[1], effectPrice[2],
                effectPrice[3], effectPrice[4], effectPrice[5], mFileName,
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/SingKaraoke/tempassa");
    }

    /**
     * Does nothing when the engine is not marked as running.
     */
    public static void stopRecordAndPlay(ImageView pMic) {
        if (isMicOn) {
            StopDomain();
            pMic.setImageResource(R.drawable.ic_main_mic_select);
            isMicOn = false;
        }
    }

    /**
     * Plays karaoke online.
     */
    private static void clickOnline(final Activity context, String pTitle, String pID,
            String pSongID, ArrayList<MainModel> pItems) {
        // With the YouTube app installed, an empty ID searches inside the app for the title plus
        // the karaoke word; otherwise the in-app page gets the video ID, mode and recording path.
        if (PackageUtils.isPackageExisted(context.getApplicationContext(), "com.google.android.youtube")) {
            if (pID.equals("")) {
                IntentUtils.searchApp(context.getApplicationContext(),
                        pTitle + " " + context.getResources().getString(R.string.karaoke),
                        "com.google.android.youtube");
            } else {
                ReplaceToUtils.YoutubePage(context, pID, mState, "", mFileName, pTitle, pSongID,
                        pItems, false);
            }
        } else {
            // Without the app, a browser link is opened; the search text goes through Uri.encode
            // so spaces and symbols fit in the query.
            if (pID.equals("")) {
                IntentUtils.openLink(context.getApplicationContext(),
                        "http://www.youtube.com/results?search_query="
                                + Uri.encode(pTitle + " " + context.getResources().getString(R.string.karaoke)));
            } else {
                IntentUtils.openLink(context.getApplicationContext(),
                        "https://www.youtube.com/watch?v=" + pID);
            }
        }
    }

    /**
     * Plays karaoke offline.
     */
    private static void clickOffline(Activity context) {
        ReplaceToUtils.libraryPage(context, mState, mFileName);
    }

    /**
     * Index 0 names the event; the meaning of the other indexes depends on it. For sing events, 1
     * is the mode, 2 the title, 3 the video ID and 4 the song ID.
     */
    public static void eventKaraoke(final String[] evenNotyfy, final Activity context,
            final ImageView pMic,
            ArrayList<MainModel> pItems) {
        switch (evenNotyfy[0]) {
        case "SingOnline":
        case "SingOffline":
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH-mm");
            // The video ID is part of the file name, so an empty ID yields a name that starts with
            // "_" before the timestamp.
            mFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/SingKaraoke/" + evenNotyfy[3] + "_" + sdf.format(new Date());
            // Without headphones, modes 1 and 2 become 3 and 4; for example "2" becomes "4".
            if (evenNotyfy[1].equals("1") || evenNotyfy[1].equals("2")) {
                if (!(Utils.isHeadPhone(context.getApplicationContext()))) {
                    evenNotyfy[1] = evenNotyfy[1].equals("1") ? "3" : "4";
                }
            }
            // mState keeps the headphone-adjusted mode before the collapse below changes the
            // array.
            mState = Integer.parseInt(evenNotyfy[1]);
            // && binds tighter than ||, so this holds for offline, or for online with the app
            // installed and a non-empty ID. Then 2 becomes 1 and 4 becomes 3 for the engine only;
            // for example offline with "2" and no headphones gives mState 4 and engine mode 3.
            if (evenNotyfy[0].equals("SingOffline")
                    || evenNotyfy[0].equals("SingOnline")
                    && PackageUtils.isPackageExisted(context.getApplicationContext(),
                            "com.google.android.youtube")
                    && !evenNotyfy[3].equals("")) {
                if (evenNotyfy[1].equals("2")) {
                    evenNotyfy[1] = "1";
                } else if (evenNotyfy[1].equals("4")) {
                    evenNotyfy[1] = "3";
                }
            }
            final int temp = Integer.parseInt(evenNotyfy[1]);
            // A running engine is stopped and started again 500 ms later on a Handler bound to the
            // calling thread's Looper; the player page opens at once, before that restart.
            if (!isMicOn) {
                startRecordAndPlay(pMic, temp);
            } else {
                stopRecordAndPlay(pMic);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRecordAndPlay(pMic, temp);
                    }
                }, 500);
            }
            if (evenNotyfy[0].equals("SingOnline")) {
                clickOnline(context, evenNotyfy[2], evenNotyfy[3], evenNotyfy[4], pItems);
            } else if (evenNotyfy[0].equals("SingOffline")) {
                clickOffline(context);
            }
            break;
        case "VoiceChanger":
            // Re-reads the preferences and applies them to the running engine.
            float[] effectPrice = getEffectsPrice(context.getApplicationContext());
            ChangeEffect(effectPrice[0], effectPrice[1], effectPrice[2], effectPrice[3],
                    effectPrice[4], effectPrice[5]);
            break;
        case "OpenMic":
            // Acts only with headphones: switches a running engine to mode 1, otherwise starts it
            // in mode 1.
            if (Utils.isHeadPhone(context.getApplicationContext())) {
                if (!isMicOn) {
                    startRecordAndPlay(pMic, 1);
                } else {
                    changeState(1);
                }
            }
            break;
        case "TurnOffKaraoke":
            stopRecordAndPlay(pMic);
            break;
        case "ChangeState":
            // Codes 100, 101 and 102 stop the engine and end the session; any other code switches
            // the mode. 102 deletes both files, 101 opens the editor for the .wav if it exists,
            // and 100 or a missing .wav stores the recordings tab and changes page.
            final int state = Integer.parseInt(evenNotyfy[1]);
            if (state == 100 || state == 101 || state == 102) {
                stopRecordAndPlay(pMic);
                if (state == 102) {
                    FileUtils.deleteFiles(new File(mFileName + ".mp4"));
                    FileUtils.deleteFiles(new File(mFileName + ".wav"));
                } else if (state == 101) {
                    final String pPathFile = mFileName + ".wav";
                    if (new File(pPathFile).exists()) {
                        MainModel model = LocalDataUtils
                                .getRecord(new File(pPathFile), true);
                        ReplaceToUtils.EditKaraoke(context, model);
                    } else {
                        Utils.setIntPreferences(context, KeyUtils.TAB, R.id.rlMyRecord);
                        ReplaceToUtils.changePage(context);
                    }
                } else {
                    Utils.setIntPreferences(context, KeyUtils.TAB, R.id.rlMyRecord);
                    ReplaceToUtils.changePage(context);
                }
            } else {
                changeState(state);
            }
            break;
        case "OK_ALERT":
            Utils.openPath(context, KeyUtils.SDCARD_PATH + "/SingKaraoke/", false);
            break;

        case "OpenMedia":
                // Index 1 is the video ID, 2 a local path, 3 the title and 4 the song ID; mode -1
                // goes to the in-app page.
                if (PackageUtils.isPackageExisted(context.getApplicationContext(),
                        "com.google.android.youtube")
                        && !evenNotyfy[1].equals("")) {
                    ReplaceToUtils
                            .YoutubePage(context, evenNotyfy[1], -1, evenNotyfy[2], mFileName, evenNotyfy[3],
                                    evenNotyfy[4], pItems, false);
                } else {
                    FileUtils.open(context.getApplicationContext(), evenNotyfy[2]);
                }
            break;

        case "Backup":
            // Removes every ".txt" and appends one: "list.txt" becomes "list.txt", and "a.txt.b"
            // becomes "a.b.txt".
            evenNotyfy[1] = evenNotyfy[1].replace(".txt", "") + ".txt";
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/SingKaraoke/Love");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            StringBuilder builder = new StringBuilder();
            ArrayList<MainModel> models = SelectData.getItems("", "");
                // Records are joined by "@@@" and fields by "_!_" in the order ID, title, image,
                // view count, favourite; an empty list writes an empty string.
                for (int i = 0; i < models.size(); i++) {
                if (i > 0) {
                    builder.append("@@@");
                }
                builder.append(models.get(i).mID).append("_!_")
                        .append(models.get(i).mTitle).append("_!_")
                        .append(models.get(i).mImage).append("_!_")
                        .append(models.get(i).mViewCount).append("_!_")
                        .append(models.get(i).mFav);
            }
            FileUtils.generateNoteOnSD(folder, evenNotyfy[1], builder.toString());
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.saved),
                    Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
}
