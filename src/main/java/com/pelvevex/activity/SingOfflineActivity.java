/*
 * Lets the user pick or search local video and audio, sing over it with a live microphone, and
 * turn each take into an mp3 in the offline record folder. Three lists share one
 * MediaOfflineAdapter type: device video, device audio and past recordings. TaskGetList fills them
 * off the UI thread and swaps in either the full lists or search matches. Every callback (record
 * start and stop, swipe-to-delete confirmations, export results, failures) comes back through
 * eventCompleted as a String array whose first entry names the event. After STOP_RECORD the steps
 * run action, exportAudio, the export, then processDone on success or the FAILED case on error.
 */
package com.pelvevex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvevex.adapter.MediaOfflineAdapter;
import com.pelvevex.ads.BannerAds;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaoke.TaskKaraoke;
import com.pelvevex.karaoke.VoiceNativeKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.RealPathUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SingOfflineActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener {

    /**
     * Karaoke voice engine: it opens the mic, records to mRecordPath and changes play or record
     * state.
     */
    public VoiceNativeKaraoke mNativeVoice;
    /**
     * True while live mic monitoring is on; startMic and CHANGE_CURRENT_STATE only set it true
     * when headphones are detected.
     */
    public boolean isEnableNativeVoice;
    public BannerAds mAdBannerView;
    private FloatingActionButton btnMic;
    private RecyclerView rvVideo, rvAudio, rvOfflineRecord;
    /**
     * Full lists loaded from the device and the offline folder; searches filter these into
     * separate sub lists and leave them intact.
     */
    private ArrayList<KaraokeModel> mVideoList, mAudioList, mAudioOfflineList;
    private ProgressBar pbMain;
    private SwitchCompat sRecord;
    private ImageView imgRecord;
    private TextView tvRecord;
    private LinearLayout rlRecordButton;
    /**
     * Base path of the current take without extension; ".wav" is the raw capture and ".mp3" the
     * exported result.
     */
    private String mRecordPath;
    /**
     * Background media path from STOP_RECORD, used as the second input when merging.
     */
    private String mFromPath;
    private MediaOfflineAdapter mVideoAdapter, mAudioAdapter, mAudioOfflineAdapter;
    private Button btnVideo, btnAudio;
    private EditText svMain;
    private ImageView imgClean;
    /**
     * Guards action() so a second STOP_RECORD can't start another export until processDone or
     * FAILED clears it.
     */
    private boolean isProcess;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers as the shared event sink; onDestroy clears it only if it still points here.
        InterfaceUtils.mListener = this;
        setContentView(R.layout.activity_sing_offline);
        btnMic = findViewById(R.id.btnMic);
        btnVideo = findViewById(R.id.btnVideo);
        btnAudio = findViewById(R.id.btnAudio);
        svMain = findViewById(R.id.svMain);
        imgClean = findViewById(R.id.imgClean);
        AppBarLayout ablMain = findViewById(R.id.ablMain);
        rvVideo = findViewById(R.id.rvVideo);
        rvAudio = findViewById(R.id.rvAudio);
        rvOfflineRecord = findViewById(R.id.rvOfflineRecord);
        pbMain = findViewById(R.id.pbMain);
        sRecord = findViewById(R.id.sRecord);
        imgRecord = findViewById(R.id.imgRecord);
        tvRecord = findViewById(R.id.tvRecord);
        rlRecordButton = findViewById(R.id.rlRecordButton);
        rvOfflineRecord = findViewById(R.id.rvOfflineRecord);
        mAdBannerView = new BannerAds(this, false);
        mNativeVoice = new VoiceNativeKaraoke(this);
        isEnableNativeVoice = false;
        InterstitialAds.loadAdmob(this);
        btnMic.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnAudio.setOnClickListener(this);
        rlRecordButton.setOnClickListener(this);
        // On entry the flag is false, so with headphones this opens the mic and turns it on;
        // without them nothing changes.
        startMic();
        TouchEffectUtils.attach(imgClean);
        // Pushes the app bar down by the status bar height so its content doesn't sit under the
        // status bar.
        ablMain.setPadding(0, Utils.getStatusBarHeight(getApplicationContext()), 0, 0);
        initData();
        initSwipe();
    }

    private void initData() {
        mVideoList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvVideo.setLayoutManager(layoutManager);
        mVideoAdapter = new MediaOfflineAdapter(this);
        rvVideo.setAdapter(mVideoAdapter);
        mAudioList = new ArrayList<>();
        LinearLayoutManager layoutManagerAudio = new LinearLayoutManager(getApplicationContext());
        rvAudio.setLayoutManager(layoutManagerAudio);
        mAudioAdapter = new MediaOfflineAdapter(this);
        rvAudio.setAdapter(mAudioAdapter);
        mAudioOfflineList = new ArrayList<>();
        LinearLayoutManager layoutManagerOffline = new LinearLayoutManager(getApplicationContext());
        layoutManagerOffline.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvOfflineRecord.setLayoutManager(layoutManagerOffline);
        mAudioOfflineAdapter = new MediaOfflineAdapter(this);
        rvOfflineRecord.setAdapter(mAudioOfflineAdapter);
        imgClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                svMain.setText("");
                Utils.hideKeyboard(SingOfflineActivity.this);
                new TaskGetList("").execute();
            }
        });
        svMain.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Soft-keyboard actions arrive with a null KeyEvent; a hardware Enter arrives as a
                // KeyEvent, and only its ACTION_DOWN is taken so one press doesn't search twice.
                if (keyEvent == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        new TaskGetList(svMain.getText().toString()).execute();
                        Utils.hideKeyboard(SingOfflineActivity.this);
                        // Returning true consumes the action so the default IME handling doesn't
                        // also run.
                        return true;
                    }
                } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_ACTION_DONE) {
                    new TaskGetList(svMain.getText().toString()).execute();
                    Utils.hideKeyboard(SingOfflineActivity.this);
                    return true;
                }
                return false;
            }
        });
        // First load: lists are empty, so device media and recordings are all scanned.
        new TaskGetList("").execute();
        tvRecord.setText("REC (" + getString(R.string.record) + ")");
        // Only attaches the listener; the switch's starting look comes from the layout until the
        // first toggle.
        showKaraokeOption(sRecord, imgRecord, tvRecord);
    }

    private void initSwipe() {
        // Drag moves are allowed but onMove returns false, so only swipes act; audio and video
        // rows swipe sideways.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                try {
                    int pos = viewHolder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        // The event tag and position go to the confirm dialog; the matching
                        // eventCompleted case parses data[1] with Utils.getNum and deletes that
                        // row.
                        CustomDialog.showConfirmDialog(SingOfflineActivity.this, "AUDIO", "" + pos, getString(R.string.delete), mAudioAdapter.getItem(pos).mTitle, "" + pos);
                    }
                } catch (Exception ex) {
                    // A bad position (for example an adapter that changed under the swipe) is
                    // logged instead of crashing.
                    ex.printStackTrace();
                }
            }
        }).attachToRecyclerView(rvAudio);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                try {
                    int pos = viewHolder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        CustomDialog.showConfirmDialog(SingOfflineActivity.this, "VIDEO", "" + pos, getString(R.string.delete), mVideoAdapter.getItem(pos).mTitle, "" + pos);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).attachToRecyclerView(rvVideo);
        // The recordings list scrolls horizontally, so its rows are swiped up or down instead.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.UP | ItemTouchHelper.DOWN) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                try {
                    int pos = viewHolder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        CustomDialog.showConfirmDialog(SingOfflineActivity.this, "AUDIO_OFFLINE", "" + pos, getString(R.string.delete), mAudioOfflineAdapter.getItem(pos).mTitle, "" + pos);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).attachToRecyclerView(rvOfflineRecord);
    }

    /**
     * Suppression is for reading a color resource through getString, which yields its hex text for
     * Color.parseColor.
     */
    @SuppressLint("ResourceType")
    private void startMic() {
        // Without headphones the toggle is ignored, so the mic can't be opened through the phone
        // speaker.
        if (Utils.isHeadPhone(getApplicationContext())) {
            if (isEnableNativeVoice) {
                // Turning off: the button goes back to the accent tint and the engine stops.
                btnMic.setImageTintList(ColorStateList.valueOf(Color.parseColor(getString(R.color.colorAccentPress))));
                mNativeVoice.stopRecordAndPlay();
            } else {
                mNativeVoice.eventKaraoke(new String[]{"OPEN_MIC2"});
                btnMic.setImageTintList(ColorStateList.valueOf(Color.parseColor(getString(R.color.white))));
            }
            isEnableNativeVoice = !isEnableNativeVoice;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void eventCompleted(Object obj) {
        // data[0] is the event name; data[1], when used, carries a path or a row position.
        String[] data = (String[]) obj;
        String event = data[0];
        switch (event) {
            case "START_RECORD":
                // mkdir creates only one level, so the parent record folder must exist before the
                // sing-offline subfolder.
                if (!new File(KeyUtils.RECORD_FOLDER).exists()) {
                    new File(KeyUtils.RECORD_FOLDER).mkdir();
                }
                if (!new File(KeyUtils.RECORD_SING_OFFLINE_FOLDER).exists()) {
                    new File(KeyUtils.RECORD_SING_OFFLINE_FOLDER).mkdir();
                }
                File fileKaraoke = new File(data[1]);
                if (fileKaraoke.exists()) {
                    // Minute-level stamp: a take of "My Song.mp4" on 5 March at 14:07 gets base
                    // name replaceSpecialCharacters("My Song") + "_03_05_14_07"; two takes of one
                    // song in the same minute share it.
                    String recordID = new SimpleDateFormat("MM_dd_HH_mm").format(new Date());
                    mRecordPath = KeyUtils.RECORD_SING_OFFLINE_FOLDER + Utils.replaceSpecialCharacters(fileKaraoke.getName().substring(0, fileKaraoke.getName().lastIndexOf("."))) + "_" + recordID;
                    // The recording starts only when the karaoke source file exists; otherwise
                    // mRecordPath keeps its last value.
                    mNativeVoice.startNativeVoice(true, isEnableNativeVoice, mRecordPath);
                }
                break;
            case "STOP_RECORD":
                mNativeVoice.stopRecordAndPlay();
                // Stopping also unchecks the record switch and turns mic monitoring off, so the
                // next song starts clean.
                this.sRecord.setChecked(false);
                btnMic.setImageTintList(ColorStateList.valueOf(Color.parseColor(getString(R.color.colorAccentPress))));
                isEnableNativeVoice = false;
                mFromPath = data[1];
                // Processing is deferred through action(), which ignores the call while an export
                // is already running.
                action();
                break;
            case "PAUSE_RECORD":
                // Pause and resume pass the current mic state so monitoring follows the user's
                // choice.
                mNativeVoice.changeStateCustom(false, isEnableNativeVoice);
                break;
            case "RESUME_RECORD":
                mNativeVoice.changeStateCustom(true, isEnableNativeVoice);
                break;
            case "VIDEO":
                deleteItem(mVideoAdapter, mVideoList, Utils.getNum(data[1]));
                break;
            case "AUDIO":
                deleteItem(mAudioAdapter, mAudioList, Utils.getNum(data[1]));
                break;
            case "AUDIO_OFFLINE":
                deleteItem(mAudioOfflineAdapter, mAudioOfflineList, Utils.getNum(data[1]));
                break;
            case "PLAY":
                // Opens the player with the record switch and mic state, which become the starting
                // settings there.
                ReplaceToUtils.playVideoPage(this, data[1], sRecord.isChecked(), isEnableNativeVoice);
                break;
            case "CHANGE_CURRENT_STATE":
                if (this.isEnableNativeVoice) {
                    btnMic.setImageTintList(ColorStateList.valueOf(Color.parseColor(getString(R.color.colorAccentPress))));
                } else {
                    if (Utils.isHeadPhone(this.getApplicationContext())) {
                        mNativeVoice.eventKaraoke(new String[]{"OPEN_MIC2"});
                        btnMic.setImageTintList(ColorStateList.valueOf(Color.parseColor(getString(R.color.white))));
                    } else {
                        btnMic.setImageTintList(ColorStateList.valueOf(Color.parseColor(getString(R.color.colorAccentPress))));
                    }
                }
                // Worked cases: on before becomes off; off with headphones becomes on; off without
                // headphones stays off, matching the tints above.
                isEnableNativeVoice = !isEnableNativeVoice && Utils.isHeadPhone(this.getApplicationContext());
                // Second argument is true, so the engine is told to resume after the mic switch.
                mNativeVoice.changeStateCustom(sRecord.isChecked(), true);
                break;
            case "MERGE_AUDIO":
            case "EXPORT_VIDEO_FILE":
            case "EXPORT_AUDIO_FILE":
                // Each export path ends with one of these tags, and all share the same cleanup in
                // processDone.
                processDone();
                break;
            case "VoiceChanger":
                mNativeVoice.eventKaraoke(data);
                break;
            case "FAILED":
                isProcess = false;
                // Failure keeps the raw .wav, clears temp files and any partial mp3, then reloads
                // recordings so the list matches the disk.
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                ViewDialog.refreshDialog();
                deleteFailProcessFile();
                mAudioOfflineList = LocalDataUtils.getMediFromPath(KeyUtils.RECORD_SING_OFFLINE_FOLDER, false);
                mAudioOfflineAdapter.swapData(mAudioOfflineList);
                break;
        }
    }

    // the row swiped is of the list shown (all, or a search's): its file goes, and the row from both lists
    private void deleteItem(MediaOfflineAdapter adapter, ArrayList<KaraokeModel> list, int pos) {
        // The item is taken from the adapter, because after a search its positions index the sub
        // list, not the full list.
        KaraokeModel item = adapter.getItem(pos);
        FileUtils.deleteFiles(new File(item.mDir));
        adapter.deletePos(pos);
        // remove(Object) drops the first element equal to item and does nothing if it isn't in the
        // list.
        list.remove(item);
    }

    /**
     * An empty query reloads and shows full lists; any other text filters the cached lists
     * case-insensitively and shows only the matches.
     */
    private class TaskGetList extends AsyncTask<Void, Void, Void> {
        private final String mText;
        private ArrayList<KaraokeModel> mVideoSubList, mAudioSubList, mAudioOfflineSubList;

        TaskGetList(String text) {
            mText = text;
            // The constructor runs on the calling UI thread, so the spinner shows before
            // background work starts.
            pbMain.setVisibility(View.VISIBLE);
            mVideoSubList = new ArrayList<>();
            mAudioSubList = new ArrayList<>();
            mAudioOfflineSubList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (mText.equals("")) {
                // Device media is scanned only while both lists are empty; later empty-text
                // reloads keep the cached scan and rescan only the recordings folder.
                if (mVideoList.size() == 0 && mAudioList.size() == 0) {
                    mVideoList = LocalDataUtils.getMedia(getApplicationContext(), true);
                    mAudioList = LocalDataUtils.getMedia(getApplicationContext(), false);
                }
                mAudioOfflineList = LocalDataUtils.getMediFromPath(KeyUtils.RECORD_SING_OFFLINE_FOLDER, false);
            } else {
                // Search uses the lists as last loaded, so media added since then isn't found
                // until a rescan.
                mVideoSubList = LocalDataUtils.searchMedia(mVideoList, mText.toLowerCase());
                mAudioSubList = LocalDataUtils.searchMedia(mAudioList, mText.toLowerCase());
                mAudioOfflineSubList = LocalDataUtils.searchMedia(mAudioOfflineList, mText.toLowerCase());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mText.equals("")) {
                mVideoAdapter.swapData(mVideoList);
                mAudioAdapter.swapData(mAudioList);
                mAudioOfflineAdapter.swapData(mAudioOfflineList);
            } else {
                mVideoAdapter.swapData(mVideoSubList);
                mAudioAdapter.swapData(mAudioSubList);
                mAudioOfflineAdapter.swapData(mAudioOfflineSubList);
            }
            // Hidden only after all three adapters are swapped, so it covers the whole refresh.
            pbMain.setVisibility(View.GONE);
        }
    }

    private void action() {
        if (!isProcess) {
            // Clears leftovers from any earlier failed run before writing new temp files.
            deleteFailProcessFile();
            isProcess = true;
            Toast.makeText(getApplicationContext(), getString(R.string.this_may_take_several_minutes_to_complete), Toast.LENGTH_LONG).show();
            ViewDialog.showProgressDialog(this, 0, "1: " + getResources().getString(R.string.processing_record_file));
            // The export starts one second later on this thread's handler, after the toast and
            // progress dialog are shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exportAudio();
                }
            }, 1000);
        }
    }

    private void deleteFailProcessFile() {
        FileUtils.deleteFiles(new File(Utils.getTempFolder() + "/edit.temp"));
        FileUtils.deleteFiles(new File(Utils.getTempFolder() + "/file.temp"));
        FileUtils.deleteFiles(new File(mRecordPath + ".mp3"));
    }

    private void exportAudio() {
        // Nothing happens if no take was started or no raw .wav was written.
        if (mRecordPath != null) {
            String pathWav = mRecordPath + ".wav";
            String pathMp3 = mRecordPath + ".mp3";
            if (new File(pathWav).exists()) {
                // Reads the stored user JSON under this preference key; a missing name becomes
                // "unknown" and goes to the export with the file id.
                String userJson = Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh");
                String userName = ParseJsonHttp.parseUser(userJson).name;
                if (userName == null) {
                    userName = "unknown";
                }
                String fileId = new File(mRecordPath).getName();
                // The raw take is copied to edit.temp before either branch, so both start from the
                // same copy.
                FileUtils.copyFile(new File(pathWav), new File(Utils.getTempFolder() + "/edit.temp"));
                // Without headphones the mic picked up the backing track, so only effects go on
                // the raw take; with headphones the clean voice is merged with mFromPath.
                if (!Utils.isHeadPhone(getApplicationContext())) {
                    TaskKaraoke.initFFmpeg(this, Utils.getTempFolder() + "/edit.temp", pathWav, pathMp3, "EXPORT_AUDIO_FILE", fileId, userName, "3: " + getResources().getString(R.string.make_the_raw_audio_file_with_effect));
                } else {
                    TaskKaraoke.initFFmpeg(this, pathWav, mFromPath, pathMp3, "MERGE_AUDIO", fileId, userName, "2: " + getResources().getString(R.string.merge_background_music));
                }
            }
        }
    }

    /**
     * Success: clears isProcess, removes temp files and the raw .wav, keeps only the mp3,
     * refreshes the recordings list and plays the result.
     */
    private void processDone() {
        isProcess = false;
        FileUtils.deleteFiles(new File(Utils.getTempFolder() + "/edit.temp"));
        FileUtils.deleteFiles(new File(Utils.getTempFolder() + "/file.temp"));
        FileUtils.deleteFiles(new File(mRecordPath + ".wav"));
        Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_LONG).show();
        ViewDialog.refreshDialog();
        mAudioOfflineList = LocalDataUtils.getMediFromPath(KeyUtils.RECORD_SING_OFFLINE_FOLDER, false);
        mAudioOfflineAdapter.swapData(mAudioOfflineList);
        // Plays only if the export actually produced the mp3.
        if (new File(mRecordPath + ".mp3").exists()) {
            ReplaceToUtils.playVideoPage(this, mRecordPath + ".mp3", false, false);
        }
    }

    private void showKaraokeOption(final SwitchCompat s, final ImageView img, final TextView tv) {
        // Checked means the take will be recorded: icon and label turn accent; unchecked turns
        // them gray.
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ColorStateList colorStateList = AppCompatResources.getColorStateList(s.getContext(), R.color.colorAccent);
                    img.setImageTintList(colorStateList);
                    tv.setTextColor(ContextCompat.getColor(s.getContext(), R.color.colorAccent));
                } else {
                    ColorStateList colorStateList = AppCompatResources.getColorStateList(s.getContext(), R.color.gray);
                    img.setImageTintList(colorStateList);
                    tv.setTextColor(ContextCompat.getColor(s.getContext(), R.color.gray));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == btnVideo) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                // Video and audio pickers share request code 1000, since onActivityResult treats
                // any picked file the same way.
                startActivityForResult(intent, 1000);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        } else if (view == btnAudio) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, 1000);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        } else if (view == btnMic) {
            startMic();
        } else if (view == rlRecordButton) {
            // Tapping the label area flips the switch, which fires the color listener above.
            this.sRecord.setChecked(!this.sRecord.isChecked());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Uri selectedUri = data.getData();
            String filePath;
            if (selectedUri != null) {
                filePath = RealPathUtils.getPathFromUri(this, selectedUri);
            } else {
                // An empty path fails the exists() check below, so a result with no Uri ends in
                // the error toast.
                filePath = "";
            }
            // getPathFromUri may return null for some providers; both that and a path with no file
            // show the error instead of opening the player.
            if (filePath != null && new File(filePath).exists()) {
                ReplaceToUtils.playVideoPage(this, filePath, sRecord.isChecked(), isEnableNativeVoice);
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back clears an active search first and restores the full lists; only an empty search box
        // leaves the screen.
        if (!svMain.getText().toString().equals("")) {
            svMain.setText("");
            new TaskGetList("").execute();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The interstitial loaded in onCreate is shown on the way out, before voice and banner
        // resources are released.
        InterstitialAds.showAdmob(this);
        mNativeVoice.stopRecordAndPlay();
        mAdBannerView.releaseAd();
        // Cleared only if still ours, so a newer screen that took the listener keeps receiving
        // events.
        if (InterfaceUtils.mListener == this) {
            InterfaceUtils.mListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // One-shot flag set elsewhere; it is reset before reloading so the refresh runs once per
        // request.
        if (GlobalUtils.sIsReset) {
            GlobalUtils.sIsReset = false;
            // This empty-text reload rescans the recordings folder, but device media is rescanned
            // only if both media lists are empty.
            new TaskGetList("").execute();
        }
        mAdBannerView.resumeAd();
        super.onResume();
    }
}
