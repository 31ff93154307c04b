/*
 * Runs mobile-ffmpeg jobs that export and merge karaoke audio and video, and fetches search
 * suggestions for a text field. initFFmpeg checks that the input exists, opens a progress dialog,
 * cancels any running job, builds an argument array from the job type and starts it
 * asynchronously. The outcome goes out through InterfaceUtils.sendEvent: the job type on success,
 * "FAILED" otherwise. Meanwhile the statistics callback feeds the dialog. AutoComplete is an
 * AsyncTask that requests suggestions in the background and, unless cancelShow was called first,
 * installs them as the drop-down of the given field.
 */
package com.pelvevex.karaoke;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.pelvevex.adapter.CustomAutoCompleteAdapter;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.YoutubeJSONParserHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ffmpegUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TaskKaraoke {
    /**
     * A missing source file sends "FAILED" at once, so no dialog is opened. The source duration
     * serves both as the dialog maximum and as the denominator for percent progress.
     */
    public static void initFFmpeg(Activity context, String path, String audio, String result, String typeFFmpeg, String Song, String Artist, String action) {
        if (new File(path).exists()) {
            ViewDialog.showProgressDialog(context, FileUtils.getFileTime(path), action);
            // Cancelling first keeps one job at a time, since the completion callback ignores the
            // execution id and reports only the job type.
            cancelFFmpeg();
            int total = FileUtils.getFileTime(path);
            String[] command = makeCommand(path, audio, result, typeFFmpeg, Song, Artist);
            processFFmpeg(command, typeFFmpeg, total);
        } else {
            InterfaceUtils.sendEvent(new String[]{"FAILED"});
        }
    }

    /**
     * Reports whether any edit slider has left its neutral value: 50 for volume, pitch, bass, mid
     * and treble, and 0 for reverb. For example, pitch 55 alone makes it true.
     */
    public static boolean isEdited(Context mContext) {
        return Utils.getIntPreferences(mContext, "EDIT_VOLUMN") != 50 || Utils.getIntPreferences(mContext, "EDIT_PITCH") != 50 ||
                Utils.getIntPreferences(mContext, "EDIT_REVERB") != 0 || Utils.getIntPreferences(mContext, "EDIT_BASS") != 50
                || Utils.getIntPreferences(mContext, "EDIT_MID") != 50 || Utils.getIntPreferences(mContext, "EDIT_TREBLE") != 50;
    }

    /**
     * Maps a job type to ffmpeg arguments, and an unknown type yields an empty array. path is
     * always the first input. audio is a second input only for export-video, merge-video and
     * merge-audio. name and artist become title and artist metadata.
     */
    private static String[] makeCommand(String path, String audio, String output, String fFmpegEvent, String name, String artist) {
        String[] cmd = {};
        switch (fFmpegEvent) {
            case "EXPORT_VIDEO_FILE":
                // When the second input ends with this suffix its video is copied unchanged;
                // otherwise it is re-encoded as H.264 scaled to 480x270 at 20 fps.
                if (audio.endsWith("mergeee.mp4")) {
                    // The two -map options take the audio from path and the video from the second
                    // input.
                    cmd = new String[]{"-i", path, "-i", audio, "-map", "0:a",
                            "-map", "1:v", "-acodec", "aac", "-vcodec", "copy",
                            "-metadata", "artist=" + artist, "-metadata", "title=" + name,
                            "-metadata", "album=kakoke", "-ab", "96k", "-ar", "44100",
                            output};
                } else {
                    cmd = new String[]{"-i", path, "-i", audio, "-map", "0:a",
                            "-map", "1:v", "-acodec", "aac", "-vcodec", "h264",
                            "-metadata", "artist=" + artist, "-metadata", "title=" + name,
                            "-metadata", "album=kakoke", "-vf", "scale=480:270",
                            "-r", "20", "-crf", "20", "-ab", "96k", "-ar", "44100",
                            output};
                }
                break;
            // Re-encodes the single input to MP3; the audio argument is not read.
            case "EXPORT_AUDIO_FILE":
                cmd = new String[]{"-i", path, "-preset", "ultrafast",
                        "-metadata", "artist=" + artist, "-metadata", "title=" + name,
                        "-metadata", "album=kakoke", "-acodec", "libmp3lame", output};
                break;
            case "MERGE_VIDEO":
                cmd = new String[]{"-i", path, "-i", audio,
                        "-map", "0:a", "-map", "1:v", "-acodec", "aac", "-vcodec", "h264"
                        , "-metadata", "artist=" + artist, "-metadata", "title=" + name,
                        "-metadata", "album=kakoke", "-vf", "scale=480:270",
                        "-r", "20", "-crf", "20", "-ab", "96k", "-ar", "44100", output};
                break;
            // Extracts only the audio stream of path without re-encoding it.
            case "GET_AUDIO":
                cmd = new String[]{"-i", path, "-map", "0:a",
                        "-preset", "ultrafast", "-acodec", "copy", output};
                break;
            // Mixes the audio of both inputs into one stream with the amerge filter before MP3
            // encoding.
            case "MERGE_AUDIO":
                cmd = new String[]{"-i", path, "-i", audio,
                        "-filter_complex", "amerge", "-preset", "ultrafast",
                        "-metadata", "artist=" + artist, "-metadata", "title=" + name,
                        "-metadata", "album=kakoke", "-acodec", "libmp3lame", output
                };
                break;
        }
        return cmd;
    }

    private static void processFFmpeg(String[] cmd, final String typeFFmpeg, final int total) {

        try {
            // Success sends the job type back as the event so listeners know which step finished;
            // cancellation and every other return code both send "FAILED".
            FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        InterfaceUtils.sendEvent(new String[]{typeFFmpeg});
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        InterfaceUtils.sendEvent(new String[]{"FAILED"});
                    } else {
                        InterfaceUtils.sendEvent(new String[]{"FAILED"});
                    }
                }
            });
            Config.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(final Statistics newStatistics) {
                    int timeInMilliseconds = newStatistics.getTime();
                    double timeMs = newStatistics.getTime();
                    // Percent is elapsed time over total, and a non-positive total is replaced by
                    // 100. For example, time 30000 with total 120000 gives 25.
                    int percent = (100 * (timeInMilliseconds)) / (total <= 0 ? 100 : total);
                    String status = ffmpegUtils.getStatus(timeMs, percent, newStatistics.getSpeed());
                    ViewDialog.updateProgressDialog(status, timeInMilliseconds);
                }
            });
        } catch (Error | Exception error) {
            // Catching Error as well as Exception means linkage errors from the library also
            // become a "FAILED" event instead of escaping.
            InterfaceUtils.sendEvent(new String[]{"FAILED"});
        }
    }

    /**
     * Stops a running ffmpeg job. Any throwable from the call is swallowed, so callers need no
     * handling.
     */
    public static void cancelFFmpeg() {
        try {
            FFmpeg.cancel();
        } catch (Error | Exception e) {
            e.fillInStackTrace();
        }
    }

    public static class AutoComplete extends AsyncTask<Void, Void, ArrayList<String>> {
        private boolean isCancel;
        private AutoCompleteTextView mText;
        private String key;
        private Context mContext;

        public AutoComplete(Context context, AutoCompleteTextView mText, String key) {
            this.mContext = context;
            this.mText = mText;
            try {
                // The key is URL-encoded for the query string; if UTF-8 is reported unsupported,
                // the raw text is used.
                this.key = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.key = key;
                e.printStackTrace();
            }
        }

        /**
         * Only sets a flag that onPostExecute checks, so late results are dropped; the request
         * itself keeps running.
         */
        public void cancelShow() {
            isCancel = true;
        }

        @Override
        protected void onPreExecute() {
            isCancel = false;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            String url = "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&alt=json&q=" + key;
            String jsonStr = YoutubeJSONParserHttp.makeHttpRequest(url, "GET");
            return YoutubeJSONParserHttp.getSearchList(jsonStr);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (!isCancel) {
                if (result.size() > 0) {
                    // The current field text is inserted as the first entry, keeping the typed
                    // query selectable above the suggestions.
                    result.add(0, mText.getText().toString());
                    CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(mContext, R.layout.group_simple_text, result);
                    mText.setAdapter(adapter);
                    // Threshold 0 lets the drop-down open without further typing.
                    mText.setThreshold(0);
                    // Posting defers showDropDown until after the adapter change;
                    // BadTokenException, thrown when the window is no longer valid, is swallowed.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mText.showDropDown();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            // Resets the flag so a cancel affects only the result it was meant for.
            isCancel = false;
        }
    }
}
