/*
 * Plays a recorded karaoke track through a native effects engine, kept in step with the song's
 * YouTube video and an optional local video, and then exports the edited result. eventCompleted is
 * the hub. PLAY, SEEK and CHANGE_EFFECT drive playback. OK starts an export chain: SaveRecordTask
 * writes the processed audio to edit.temp, and TaskKaraoke.initFFmpeg steps then merge and export
 * it. Each step is given an event name that matches a case in eventCompleted, where the next step
 * is chosen. The playback methods and the 100 ms progress thread share the isRelease, isPlaying
 * and isOnSeek flags, and isProcess blocks a second export. When the export finishes, the source
 * files are deleted, a result page opens and the activity finishes.
 */
package com.pelvevex.activity;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaoke.TaskKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.view.EditKaraokeView;

import java.io.File;
import java.io.IOException;

/**
 * Set as InterfaceUtils.mListener in onResume, so events sent through that listener reach
 * eventCompleted; it is also the YouTube player's initialization listener.
 */
public class EditKaraokeActivity extends YouTubeFailureRecoveryActivity implements InterfaceUtils.EventListener, YouTubePlayer.OnInitializedListener {

    /**
     * Built in onCreate; its mItem supplies the song ID, title, image and recording path used by
     * playback and export.
     */
    private EditKaraokeView mView;
    private YouTubePlayer mYTPlayer;
    /**
     * editLink is the working recording path, switched to a sibling .wav when one exists.
     * mYTAudioPath is the background audio in the temp folder, renamed from .aac to .temp by
     * mergeAudio. mVideo is the companion .mp4, or null when there is none.
     */
    private String editLink, mYTAudioPath, userName, mVideo;
    private MediaPlayer mVideoPlayer;
    /**
     * Polls the native engine every 100 ms; it is interrupted in onDestroy.
     */
    Thread updateThread;
    /**
     * isRelease is true while no native engine exists. isOnSeek holds off the progress poll during
     * a seek. isProcess is true while an export runs. isAdLoad is set when a YouTube ad starts.
     * isShowAd records that an interstitial was shown, so onResume can continue the export.
     */
    private boolean isPlaying, isOnSeek, isRelease, isProcess, isAdLoad, isShowAd;
    /**
     * Playback position in milliseconds, taken from the progress callback or the seek bar.
     */
    private int mPosition;
    /**
     * Export destination, set by exportEditAudio and opened by processDone.
     */
    private String mDes;

    /**
     * Native engine calls. VoiceChanger builds the engine for a file with the seven effect values.
     * VoiceChangerChangeState passes new values to a live engine. SaveRecord writes the edited
     * version of its source path to its destination path.
     */
    private native void onPlayPause(boolean play);

    private native void onSeed(int msec);

    private native void updateSeed();

    private native void release();

    private native void VoiceChangerChangeState(float tempo, float pitch, float numberOctaves, float m_fSemitones, float bandMid, float bandTreble, float gain);

    private native void VoiceChanger(int samplerate, int samplesPerBuf, String url, float tempo, float pitch, float numberOctaves, float m_fSemitones, float bandMid, float bandTreble, float gain);

    private native short[] GetBuffer();

    private native void SaveRecord(String srcDir, String desDir);

    @Override
    public void onBackPressed() {
        // Sets tab 2 and sIsChangeTab before leaving, the same as onDestroy does when no export is
        // running.
        Utils.setIntPreferences(getApplicationContext(), "TAB", 2);
        GlobalUtils.sIsChangeTab = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_karaoke);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mView = new EditKaraokeView(this);
        isRelease = true;
        isPlaying = false;
        isOnSeek = false;
        // Any exception here, such as a missing item, ends the activity before playback starts.
        try {
            mYTAudioPath = Utils.getTempFolder() + "/" + mView.mItem.mID + ".aac";
        } catch (Exception e) {
            finish();
            return;
        }
        editLink = mView.mItem.mDir;
        if (editLink != null) {
            // Starts the progress thread, which touches the engine only once isPlaying is set.
            startMedia();
            // For song.mp4, the video is kept in mVideo and the audio comes from song.wav if that
            // file exists. For song.wav, the video is song.mp4 if that file exists.
            if (editLink.endsWith(".mp4")) {
                mVideo = editLink;
                if (new File(editLink.replace(".mp4", ".wav")).exists()) {
                    editLink = new File(editLink.replace(".mp4", ".wav")).getPath();
                }
            } else if (editLink.endsWith(".wav")) {
                if (new File(editLink.replace(".wav", ".mp4")).exists()) {
                    mVideo = new File(editLink.replace(".wav", ".mp4")).getPath();
                }
            }
            // The user name is parsed from a stored preference string, with Unknown as the
            // fallback.
            userName = ParseJsonHttp.parseUser(Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh")).name;
            if (userName == null) {
                userName = "Unknown";
            }
            InterstitialAds.loadFAN(getApplicationContext());
        } else {
            finish();
        }
    }

    /**
     * First export step. It produces edit.temp, then hands off to either the merge or the export
     * path.
     */
    public class SaveRecordTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            ViewDialog.showProgressDialog(EditKaraokeActivity.this, 0, "4: " + getResources().getString(R.string.processing_record_file));
            // Removes a leftover edit.temp from an earlier run so the new output replaces it.
            if (new File(Utils.getTempFolder() + "/edit.temp").exists()) {
                new File(Utils.getTempFolder() + "/edit.temp").delete();
            }
            // When effects are set, the native engine is created or updated with the current
            // effect values here on the UI thread, before doInBackground calls SaveRecord.
            if (TaskKaraoke.isEdited(getApplicationContext())) {
                initMediaPlayer();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Edited recordings are written out by the engine; unedited ones are simply copied
            // into edit.temp.
            if (TaskKaraoke.isEdited(getApplicationContext())) {
                SaveRecord(editLink, new File(Utils.getTempFolder() + "/edit.temp").getPath());
            } else {
                FileUtils.copyFile(new File(editLink), new File(Utils.getTempFolder() + "/edit.temp"));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With merging on, the chain runs through MERGE_AUDIO, and possibly MERGE_VIDEO,
            // before the final export.
            if (Utils.getBooleanPreferences(getApplicationContext(), "MERGE_BACKGROUND_SONG")) {
                mergeAudio(Utils.getTempFolder() + "/edit.temp");
            } else {
                exportEditAudio(Utils.getTempFolder() + "/edit.temp");
            }
        }
    }

    private void mergeAudio(String outPut) {
        // Renames the background audio to .temp and points mYTAudioPath at it, so later checks on
        // the .temp path find the file.
        FileUtils.renameFile(new File(mYTAudioPath), new File(mYTAudioPath.replace(".aac", ".temp")));
        mYTAudioPath = mYTAudioPath.replace(".aac", ".temp");
        File file = new File(editLink);
        String desName = file.getName();
        // For /dir/song.wav this gives /dir/songmergeee.mp3. Only the text before the first dot is
        // kept, so my.song.wav gives mymergeee.mp3, and a name with no dot is used unchanged.
        if (desName.contains(".")) {
            desName = desName.split("\\.")[0];
            desName += "mergeee.mp3";
        }
        desName = file.getParent() + "/" + desName;
        // Mixes edit.temp with the background audio. The MERGE_AUDIO event name picks the next
        // step in eventCompleted.
        TaskKaraoke.initFFmpeg(this, outPut, mYTAudioPath, desName, "MERGE_AUDIO", mView.mItem.mTitle, userName, "5: " + getResources().getString(R.string.merge_background_music));
    }

    /**
     * Pairs the merged audio from mergeAudio with the given video. For /dir/song.wav, the audio
     * input is /dir/songmergeee.mp3 and the output is /dir/songmergeee.mp4.
     */
    private void mergeVideo(String outPut) {
        File file = new File(editLink);
        String desName = file.getName();
        if (desName.contains(".")) {
            desName = desName.split("\\.")[0];
            desName += "mergeee.mp4";
        }
        desName = file.getParent() + "/" + desName;
        TaskKaraoke.initFFmpeg(this, desName.replace(".mp4", ".mp3"), outPut, desName, "MERGE_VIDEO", mView.mItem.mTitle, userName, "5.5: " + getResources().getString(R.string.merge_background_video));
    }

    private void action() {
        // Runs the export only once: repeated calls do nothing until FAILED or processDone clears
        // isProcess.
        if (!isProcess) {
            if (Utils.getIntPreferences(getApplicationContext(), "TAB") == 10) {
                GlobalUtils.sIsReset = true;
            }
            // Pauses the engine and the YouTube player before exporting; an IllegalStateException
            // from the YouTube player is logged and ignored.
            if (!isRelease) {
                pauseMedia();
                try {
                    if (mYTPlayer != null) {
                        if (mYTPlayer.isPlaying()) {
                            mYTPlayer.pause();
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // A working file whose name contains edittt is copied to its plain name
            // (songedittt.wav to song.wav), and editLink then points at the plain name.
            if (editLink.contains("edittt")) {
                FileUtils.copyFile(new File(editLink), new File(editLink.replace("edittt", "")));
            }
            editLink = editLink.replace("edittt", "");
            // Removes temp files and earlier edittt or mergeee outputs so each run starts clean.
            deleteFailProcessFile();
            // With merging on, the task starts only if the .temp form of the background audio path
            // exists. The flags and buttons below change in either case.
            if (Utils.getBooleanPreferences(getApplicationContext(), "MERGE_BACKGROUND_SONG")) {
                if (new File(mYTAudioPath.replace(".aac", ".temp")).exists()) {
                    new SaveRecordTask().execute();
                }
            } else {
                new SaveRecordTask().execute();
            }
            isProcess = true;
            mView.btnShare.setVisibility(View.GONE);
            mView.btnUpload.setVisibility(View.GONE);
            mView.btnEdit.setVisibility(View.GONE);
            mView.imgPlay.setVisibility(View.VISIBLE);
            mView.imgPlay2.setVisibility(View.VISIBLE);
            mView.imgYoutube.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.this_may_take_several_minutes_to_complete), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Final FFmpeg step. It writes songedittt.mp3 with EXPORT_AUDIO_FILE, or songedittt.mp4 with
     * EXPORT_VIDEO_FILE when editLink is an .mp4, beside editLink.
     */
    private void exportEditAudio(String outPut) {
        File file = new File(editLink);
        String desName = file.getName();
        String eventName = "EXPORT_AUDIO_FILE";
        if (desName.contains(".")) {
            if (desName.endsWith(".mp4")) {
                desName = desName.split("\\.")[0];
                desName += "edittt.mp4";
                eventName = "EXPORT_VIDEO_FILE";
            } else {
                desName = desName.split("\\.")[0];
                desName += "edittt.mp3";
            }
        }
        String inPut = editLink;
        // For /dir/song.wav with an existing video, the video input is /dir/songmergeee.mp4 when
        // merging and /dir/song.mp4 otherwise, and the output becomes songedittt.mp4.
        if (inPut.endsWith(".wav")) {
            if (mVideo != null) {
                if (new File(mVideo).exists()) {
                    desName = file.getName();
                    desName = desName.split("\\.")[0] + "edittt.mp4";
                    inPut = file.getParent() + "/" + file.getName().split("\\.")[0] + "mergeee.mp4";
                    if (!Utils.getBooleanPreferences(getApplicationContext(), "MERGE_BACKGROUND_SONG")) {
                        inPut = inPut.replace("mergeee.mp4", ".mp4");
                    }
                    eventName = "EXPORT_VIDEO_FILE";
                }
            }
        }
        desName = file.getParent() + "/" + desName;
        mDes = desName;
        TaskKaraoke.initFFmpeg(this, outPut, inPut, mDes, eventName, mView.mItem.mTitle, userName, "6: " + getResources().getString(R.string.make_the_raw_audio_file_with_effect));
    }

    private void initVideo() {
        if (mVideo != null) {
            mView.imgMusic.setVisibility(View.GONE);
            mView.surfaceview.setVisibility(View.VISIBLE);
            // Any earlier player is released before a new one is prepared for the same video.
            if (mVideoPlayer != null) {
                mVideoPlayer.release();
            }
            mVideoPlayer = new MediaPlayer();
            try {
                mVideoPlayer.setDataSource(mVideo);
                mVideoPlayer.prepareAsync();
                mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Starting and pausing at once leaves the player paused for playMedia to
                        // start. It is muted because only its picture is used, and its display is
                        // attached once it is prepared.
                        mediaPlayer.start();
                        mediaPlayer.pause();
                        SurfaceHolder holder = mView.surfaceview.getHolder();
                        if (mVideoPlayer != null) {
                            mVideoPlayer.setDisplay(holder);
                            mVideoPlayer.setVolume(0f, 0f);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initYoutube() {
        // playMedia followed by pauseMedia builds the native engine and readies the local video,
        // but leaves both paused until YouTube reports onPlaying.
        initVideo();
        playMedia();
        pauseMedia();
        mView.tvLoading.setVisibility(View.VISIBLE);
        mView.youtube_view.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void eventCompleted(Object object) {
        // The object must be a String[] whose first element names the event; names with no case
        // are ignored.
        switch (((String[]) object)[0]) {
            case "OK":
                action();
                break;
            case "FAILED":
                // Restores the buttons, allows another export and removes partial outputs.
                mView.btnShare.setVisibility(View.VISIBLE);
                mView.btnUpload.setVisibility(View.VISIBLE);
                mView.btnEdit.setVisibility(View.VISIBLE);
                isProcess = false;
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                ViewDialog.refreshDialog();
                deleteFailProcessFile();
                break;
            case "GET_AUDIO":
                new SaveRecordTask().execute();
                break;
            case "MERGE_AUDIO":
                // Decides which video to merge with. An .mp4 editLink is its own video. A .wav
                // uses mVideo if that file exists. Every other case skips the video merge and
                // exports directly.
                if (editLink.endsWith(".mp4")) {
                    mergeVideo(editLink);
                } else if (editLink.endsWith(".wav")) {
                    if (mVideo != null) {
                        if (new File(mVideo).exists()) {
                            mergeVideo(mVideo);
                        } else {
                            exportEditAudio(Utils.getTempFolder() + "/edit.temp");
                        }
                    } else {
                        exportEditAudio(Utils.getTempFolder() + "/edit.temp");
                    }
                } else {
                    exportEditAudio(Utils.getTempFolder() + "/edit.temp");
                }
                break;
            case "MERGE_VIDEO":
                // After the video merge reports, the intermediate songmergeee.mp3 is deleted and
                // the final export runs.
                File file = new File(editLink);
                String desName = file.getName();
                if (desName.contains(".")) {
                    desName = desName.split("\\.")[0];
                    desName += "mergeee.mp3";
                }
                desName = file.getParent() + "/" + desName;
                FileUtils.deleteFiles(new File(desName));
                exportEditAudio(Utils.getTempFolder() + "/edit.temp");
                break;
            case "EXPORT_AUDIO_FILE":
            case "EXPORT_VIDEO_FILE":
                processDone();
                break;
            case "PLAY":
                initYoutube();
                break;
            case "SEEK":
                if (!isRelease) {
                    try {
                        // isOnSeek is set around the native seek so the progress poll skips
                        // updateSeed meanwhile. YouTube and the local video then seek to the same
                        // millisecond.
                        isOnSeek = true;
                        mPosition = mView.sbVideoPlayer.getProgress();
                        onSeed(mPosition);
                        isOnSeek = false;
                        if (mYTPlayer != null) {
                            mYTPlayer.seekToMillis(mPosition);
                        }
                        if (mVideoPlayer != null) {
                            mVideoPlayer.seekTo(mPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "WATCH_A_VIDEO":
                showAds();
                break;
            case "CHANGE_EFFECT":
                // Effect changes apply at once only while playing: playMedia calls
                // initMediaPlayer, which passes the new values to the live engine.
                if (isPlaying) {
                    playMedia();
                }
                break;
        }
    }

    /**
     * Keeps the source files and removes only temp files and derived outputs. Names are rebuilt
     * from editLink with edittt and mergeee stripped, so /dir/songedittt.mp3 maps to /dir/song.
     */
    private void deleteFailProcessFile() {
        FileUtils.deleteFiles(new File(Utils.getTempFolder() + "/edit.temp"));
        FileUtils.deleteFiles(new File(Utils.getTempFolder() + "/file.temp"));
        File file = new File(editLink.replace("edittt", "").replace("mergeee", ""));
        String desName = file.getName();
        if (desName.contains(".")) {
            desName = desName.split("\\.")[0];
        }
        desName = file.getParent() + "/" + desName;
        FileUtils.deleteFiles(new File(desName + "edittt.mp3"));
        FileUtils.deleteFiles(new File(desName + "mergeee.mp3"));
        FileUtils.deleteFiles(new File(desName + "edittt.mp4"));
        FileUtils.deleteFiles(new File(desName + "mergeee.mp4"));
    }

    /**
     * The reverse of deleteFailProcessFile: it removes the temp files and the source song.wav,
     * .mp4, .mp3 and .m4a, and keeps the exported edittt or mergeee output.
     */
    private void processDone() {
        isProcess = false;
        FileUtils.deleteFiles(new File(Utils.getTempFolder() + "/edit.temp"));
        FileUtils.deleteFiles(new File(Utils.getTempFolder() + "/file.temp"));
        File file = new File(editLink.replace("edittt", "").replace("mergeee", ""));
        String desName = file.getName();
        if (desName.contains(".")) {
            desName = desName.split("\\.")[0];
        }
        desName = file.getParent() + "/" + desName;
        FileUtils.deleteFiles(new File(desName + ".wav"));
        FileUtils.deleteFiles(new File(desName + ".mp4"));
        FileUtils.deleteFiles(new File(desName + ".mp3"));
        FileUtils.deleteFiles(new File(desName + ".m4a"));
        Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_LONG).show();
        ViewDialog.refreshDialog();
        // With a song ID, the upload path decides the page: a path containing mergeee opens the
        // video page, and any other opens the YouTube page. Without an ID, mDes is opened as both
        // path and title.
        if (mDes != null) {
            if (new File(mDes).exists()) {
                if (mView.mItem.mID != null) {
                    String path = DataTempUtils.getUploadPath(mDes);
                    if (path.contains("mergeee")) {
                        ReplaceToUtils.playVideoPage(this, path, mView.mItem.mTitle, mView.mItem.mImage);
                    } else {
                        ReplaceToUtils.YoutubePage(this, mView.mItem.mID, mDes, mView.mItem.mTitle, mView.mItem.mImage, false);
                    }
                } else {
                    ReplaceToUtils.playVideoPage(this, mDes, mDes, "");
                }
            }
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        finish();
    }

    public void getDuration(int durationMs) {
        // The seek bar max is 100 ms short of the duration, so 180000 ms gives 179900. The same
        // margin is used when seeks are clamped. The engine's sample buffer is also handed to the
        // waveform view.
        mView.sbVideoPlayer.setMax(durationMs - 100);
        mView.mRealtimeWaveformView.setSamples(GetBuffer());
    }

    public void javaDefineString(int position) {
        mPosition = position;
        // Reaching the seek bar max pauses playback instead of moving the bar; otherwise the bar
        // and the clock follow the position in milliseconds.
        if (position >= mView.sbVideoPlayer.getMax()) {
            pauseMedia();
        } else {
            mView.sbVideoPlayer.setProgress(mPosition);
            updateTime(mPosition);
        }
    }

    private void updateTime(int position) {
        // 125000 ms gives 125 s, shown as 00:02:05. The hour field is fixed and minutes are not
        // carried into it, so 3725 s shows 00:62:05.
        position /= 1000;
        String minutes = String.valueOf(position / 60);
        String seconds = String.valueOf(position % 60);
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        mView.tvStartTime.setText("00:" + minutes + ":" + seconds);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        super.onInitializationFailure(provider, result);
    }

    private void startMedia() {
        startPlayProgressUpdater();
    }

    private void playMedia() {
        // Creates the engine on first use or passes it the current effects, sets isPlaying, then
        // starts the engine and the local video; any exception is only logged.
        try {
            initMediaPlayer();
            isPlaying = true;
            onPlayPause(true);
            if (mVideoPlayer != null) {
                mVideoPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseMusic() {
        // Tears down the engine only if it exists, resets the bar and marks it released; the local
        // video player is released in every case.
        if (!isRelease) {
            pauseMedia();
            release();
            mView.sbVideoPlayer.setProgress(0);
            isRelease = true;
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }

    private void pauseMedia() {
        try {
            // Clears isPlaying first so the poll stops. The native pause is skipped when no engine
            // exists.
            isPlaying = false;
            if (!isRelease) {
                onPlayPause(false);
            }
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youtubePlayer, boolean wasRestored) {
        // Setup runs only for a fresh player; when the player is restored, nothing here runs and
        // mYTPlayer stays unset.
        if (!wasRestored) {
            youtubePlayer.cueVideo(mView.mItem.mID);
            mYTPlayer = youtubePlayer;
            youtubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                    mView.tvLoading.setVisibility(View.VISIBLE);
                    mView.youtube_view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoaded(String videoId) {
                    mView.tvLoading.setVisibility(View.GONE);
                    mView.youtube_view.setVisibility(View.VISIBLE);
                    youtubePlayer.play();
                }

                @Override
                public void onAdStarted() {
                    // Marks the ad so onPlaying skips syncing, and pauses local playback while the
                    // ad runs.
                    isAdLoad = true;
                    pauseMedia();
                }

                @Override
                public void onVideoStarted() {
                    // isAdLoad is cleared only when the video is longer than 60000 ms.
                    if (youtubePlayer.getDurationMillis() > 1000 * 60) {
                        if (isAdLoad) {
                            isAdLoad = false;
                        }
                    }
                }

                @Override
                public void onVideoEnded() {

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    mView.youtube_view.setVisibility(View.VISIBLE);
                    // For errors other than network or unknown, local playback starts without
                    // YouTube.
                    if (!errorReason.equals(YouTubePlayer.ErrorReason.NETWORK_ERROR) && !errorReason.equals(YouTubePlayer.ErrorReason.UNKNOWN)) {
                        playMedia();
                    }
                }
            });

            youtubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

                @Override
                public void onSeekTo(int position) {
                    // Native seeks are clamped to 100 ms before the seek bar max: with a max of
                    // 179900, a position of 185000 seeks to 179800. The local video gets the
                    // unclamped position.
                    if (position < mView.sbVideoPlayer.getMax()) {
                        onSeed(position);
                    } else {
                        onSeed(mView.sbVideoPlayer.getMax() - 100);
                    }
                    if (mVideoPlayer != null) {
                        mVideoPlayer.seekTo(position);
                    }
                }

                @Override
                public void onPlaying() {
                    // Nothing is synced during an ad. Otherwise the engine is started and jumps to
                    // YouTube's current time, using the same clamp.
                    if (!isAdLoad) {
                        playMedia();
                        if (youtubePlayer.getCurrentTimeMillis() < mView.sbVideoPlayer.getMax()) {
                            onSeed(youtubePlayer.getCurrentTimeMillis());
                        } else {
                            onSeed(mView.sbVideoPlayer.getMax() - 100);
                        }
                    }
                }

                @Override
                public void onPaused() {
                    pauseMedia();
                }

                @Override
                public void onStopped() {

                }

                @Override
                public void onBuffering(boolean isBuffering) {

                }
            });
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return mView.youtube_view;
    }

    void initMediaPlayer() {
        float[] arr = getEffect();
        // The first call builds the engine for editLink with the device sample rate and buffer
        // size, then clears isRelease. Later calls only pass new effect values. The array order
        // matches the native parameter order.
        if (isRelease) {
            VoiceChanger(Utils.getSamplerate(getApplicationContext()), Utils.getBufferSize(getApplicationContext()), editLink, arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6]);
            isRelease = false;
        } else {
            VoiceChangerChangeState(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6]);
        }
    }

    // Tempo, pitch, bass, reverb, mid, treble and volume values for the native voice changer
    float[] getEffect() {
        // arr[0] starts at 10 and is divided to 1.0 below. Pitch is 24 × EDIT_PITCH − 1200, so 50
        // gives 0 and 100 gives 1200. Reverb is divided by 100 with no remap.
        float[] arr = new float[]{10f, 24 * (Utils.getIntPreferences(getApplicationContext(), "EDIT_PITCH")) - 1200, Utils.getIntPreferences(getApplicationContext(), "EDIT_BASS") / 10f, Utils.getIntPreferences(getApplicationContext(), "EDIT_REVERB") / 100f, Utils.getIntPreferences(getApplicationContext(), "EDIT_MID") / 10f, Utils.getIntPreferences(getApplicationContext(), "EDIT_TREBLE") / 10f, Utils.getIntPreferences(getApplicationContext(), "EDIT_VOLUMN") / 10f};
        // Volume, bass, mid and treble are stored as tenths, then remapped so that 5.0 becomes 1.0
        // from either side. Below 5 the value is divided by 5 (2.0 gives 0.4); above 5, 4 is
        // subtracted (8.0 gives 4.0).
        if (arr[6] > 5) {
            arr[6] -= 4;
        } else {
            arr[6] /= 5;
        }
        arr[0] = arr[0] / 10f;
        if (arr[2] < 5) {
            arr[2] /= 5;
        } else {
            arr[2] -= 4;
        }
        if (arr[4] < 5) {
            arr[4] /= 5;
        } else {
            arr[4] -= 4;
        }
        if (arr[5] < 5) {
            arr[5] /= 5;
        } else {
            arr[5] -= 4;
        }
        return arr;
    }

    private void showAds() {
        // If no interstitial is shown, the export starts now; otherwise onResume starts it when
        // the ad closes.
        isShowAd = InterstitialAds.forceShowFAN(getApplicationContext());
        if (!isShowAd) {
            action();
        }
    }

    @Override
    public void onResume() {
        // Takes the shared listener back on every resume. After an interstitial, the pending
        // export starts once and the flag is cleared.
        InterfaceUtils.mListener = this;
        if (isShowAd) {
            isShowAd = false;
            action();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running FFmpeg step, releases the engine and stops the poll thread.
        TaskKaraoke.cancelFFmpeg();
        if (!isRelease) {
            releaseMusic();
        }
        if (updateThread != null) {
            updateThread.interrupt();
        }
        // A tab switch is requested only when no export is running.
        if (!isProcess) {
            Utils.setIntPreferences(getApplicationContext(), "TAB", 2);
            GlobalUtils.sIsChangeTab = true;
        }
        InterstitialAds.showFAN();
        super.onDestroy();
    }

    public void startPlayProgressUpdater() {
        updateThread = new Thread(new Runnable() {
            public void run() {
                // Loops every 100 ms. The engine call runs on the UI thread, and only while
                // playing and not seeking. An interrupt during sleep ends the loop.
                while (!updateThread.isInterrupted()) {
                    try {
                        Thread.sleep(100);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!isOnSeek) {
                                    if (isPlaying) {
                                        updateSeed();
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        updateThread.start();
    }
}
