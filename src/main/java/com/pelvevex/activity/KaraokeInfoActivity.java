/*
 * Shows one karaoke song, whose ID, name, image and optional recorded-file path arrive as intent
 * extras, above a list of related songs. onCreate binds the views and wires the listeners, then
 * initMain loads the images and builds the header view. It also fills the list from stored history
 * and, when the path names an existing file, shows the file controls. More songs are requested
 * when the stored history is empty or the user scrolls past the end of the list. Results and
 * app-wide commands come back through eventCompleted while this activity is registered as
 * InterfaceUtils.mListener, and the sing-option view carries out the native recording steps that
 * play() and eventCompleted trigger.
 */
package com.pelvevex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvevex.adapter.MainAdapter;
import com.pelvevex.ads.BannerAds;
import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.data.AddData;
import com.pelvevex.data.DeleteData;
import com.pelvevex.data.SelectData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;
import com.pelvevex.view.SingOptionView;
import com.pelvevex.view.YoutubeHeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class KaraokeInfoActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener {
    private ImageView imgBackground;
    /**
     * Holds the song name from the "NAME" extra, not a time; play() and requestCount read the
     * title back from this view.
     */
    private TextView tvTime;
    private ImageView imgYoutube;
    private CardView cvYoutube;
    private RecyclerView rvSong;

    /**
     * id is the song's video ID. path is the recorded-file path and stays null when the "PATH"
     * extra is absent. mImage is the image URL from the "IMAGE" extra.
     */
    private String id = "", path = "", mImage;
    /**
     * This one list is shared by mAdapter and the header view; paged results are appended to it,
     * and its size is sent as the offset of the next request.
     */
    private ArrayList<HomeModel> mData;
    private YoutubeHeaderView mView;
    private MainAdapter mAdapter;
    private BannerAds mAdBannerView;
    private Button btPlayOnYoutube;
    private Button btnTimeTop, btnSortTop;

    private SwipeRefreshLayout swipeRefreshLayout;
    private AppBarLayout nsvMain;
    private LinearLayout llMainPage;

    /**
     * True only when path names an existing file; play() then skips starting a new native
     * recording, and the sing-option SDK is disabled.
     */
    private boolean isHasRecordFile;
    private SingOptionView mSingOptionView;

    /**
     * Must run after onCreate has bound the views and built mSingOptionView, since both are
     * dereferenced here.
     */
    private void initMain() {
        InterstitialAds.loadFAN(getApplicationContext());
        GlobalUtils.initData(getApplicationContext());
        ViewUtils.loadURL(GlobalUtils.optionSong, mImage, imgYoutube);
        ViewUtils.loadURL(GlobalUtils.optionBur, Utils.getStringPref(getApplicationContext(), "IMAGE"), imgBackground);

        TouchEffectUtils.attach(cvYoutube);
        cvYoutube.setOnClickListener(this);
        tvTime.setText(getIntent().getStringExtra("NAME"));
        btPlayOnYoutube.setOnClickListener(this);

        // The header must exist before refreshList runs, because refreshList passes the list to
        // mView.refreshUserSongMiniData.
        mView = new YoutubeHeaderView(KaraokeInfoActivity.this, nsvMain);
        mView.btnReport.setOnClickListener(this);

        //Refresh song list
        refreshList();

        if (path != null && new File(path).exists()) {
            isHasRecordFile = true;
            mView.llFile.setVisibility(View.VISIBLE);
            mView.btnShare.setOnClickListener(KaraokeInfoActivity.this);
            mView.btnUpload.setOnClickListener(KaraokeInfoActivity.this);
            mView.btnDelete.setOnClickListener(KaraokeInfoActivity.this);

            // With the "TAB" preference at 2 and the file sitting directly in the download folder,
            // the share, upload and delete buttons are hidden while the file row stays visible.
            // Only the direct parent path is compared, so a file in a subfolder keeps its buttons.
            if (Utils.getIntPreferences(this, "TAB") == 2) {
                if (KeyUtils.DOWNLOAD_FOLDER.equals(new File(path).getParent())) {
                    mView.btnShare.setVisibility(View.GONE);
                    mView.btnUpload.setVisibility(View.GONE);
                    mView.btnDelete.setVisibility(View.GONE);
                }

            }

        }

        mSingOptionView.enableSDK(isHasRecordFile ? false : true);
    }

    /**
     * Pads the page top by the status bar height so the content starts below the bar.
     */
    private void initStatusBar() {
        int height = Utils.getStatusBarHeight(getApplicationContext());
        llMainPage.setPadding(0, height, 0, 0);
    }

    /**
     * Saves the song to karaoke history only when the title is non-empty. It starts native
     * recording only when no recorded file exists, then opens the playback page with the ID, the
     * existing path and the native recorder's record path.
     */
    private void play() {
        KaraokeModel item = new KaraokeModel();
        item.mID = id;
        item.mTitle = tvTime.getText().toString();
        item.mImage = mImage;

        if (!item.mTitle.equals("")) {
            AddData.addKaraoke(item, 0);
        }

        if (!isHasRecordFile) {
            mSingOptionView.mNativeVoice.startNativeVoice(id);
        }

        ReplaceToUtils.YoutubePlayPage(KaraokeInfoActivity.this, id, path, mSingOptionView.mNativeVoice.getRecordPath());
    }

    /**
     * Reloads up to 500 stored history rows for this ID and replaces the layout manager and
     * adapter on each call. A network request runs only when nothing is stored, and that request
     * then uses offset 0.
     */
    private void refreshList() {
        mData = SelectData.getHistory(getApplicationContext(), id, 500);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        rvSong.setLayoutManager(layoutManager);

        mAdapter = new MainAdapter(KaraokeInfoActivity.this, mData, "", 2);
        rvSong.setAdapter(mAdapter);

        mView.refreshUserSongMiniData(mData);

        if (mData.size() == 0) {
            requestSongs();
        }
    }

    /**
     * Sends a POST count report for this song. The third parameter stays "ALLOW_UPDATE" unless the
     * checked preference is empty, in which case it becomes the stored country. Any exception
     * while building or starting the task is printed and swallowed.
     */
    private void requestCount() {
        try {
            String country = "ALLOW_UPDATE";

            if (Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh").equals("")) {
                country = Utils.getStringPref(getApplicationContext(), "my_country");
            }

            String[] mParams = new String[]{id, tvTime.getText().toString(),
                    country, Utils.getStringPref(getApplicationContext(), "my_country"), getIntent().getStringExtra("IMAGE")};
            new TaskHttp("COUNT", "POST", "http://karaoke-api.example/api/a_karaoke.php", MakeParamsHttp.count_karaoke(mParams)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Request new songs
    private void requestSongs() {
        // The spinner is switched on here and switched off by eventCompleted on whatever event
        // arrives next.
        swipeRefreshLayout.setRefreshing(true);

        // After 100 ms this activity reclaims the shared listener and requests the next page,
        // using the list size as offset along with the stored time-range and sort preferences. For
        // example, with 20 songs loaded the request starts at 20.
        new Handler().postDelayed(() -> {
            InterfaceUtils.mListener = KaraokeInfoActivity.this;
            RequestApiKaraoke.requestSongByYTID(mData.size(), id,
                    Utils.getStringPref(getApplicationContext(), "TIME_LIST_BY_YT"),
                    Utils.getStringPref(getApplicationContext(), "TYLE_LIST_BY_YT"));
        }, 100);
    }

    /**
     * obj is a String[] whose first element names the event, and some events carry data in the
     * second element. The refresh spinner is stopped first for every event, including events that
     * do not concern the list.
     */
    @Override
    public void eventCompleted(Object obj) {
        final String[] object = (String[]) obj;

        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }

        switch (object[0]) {
            case "GET_UPLOAD_SONG_DONE":
                if (mData != null) {
                    // Parsed uploaded songs become type-4 home items and are appended to the list.
                    // The whole list, not just the new items, is written back to history with the
                    // 500 cap, and the adapter and header are refreshed with that same list.
                    mData.addAll(GlobalUtils.getInstance().getHomeFromSong(ParseJsonHttp.parseUploadSongs(getApplicationContext(), object[1]), 4));
                    AddData.insertHistoryItems(getApplicationContext(), mData, id, 500);
                    mAdapter.swapData(mData, "");
                    mView.refreshUserSongMiniData(mData);
                }

                break;

            // Save-and-edit finishes the native voice with code "101" and the song name; just-save
            // below uses "100".
            case "SAVE_AND_EDIT":
                mSingOptionView.updateNative(new String[]{"FINISH_NATIVE_VOICE", "101", getIntent().getStringExtra("NAME")});
                break;

            case "JUST_SAVE":
                mSingOptionView.updateNative(new String[]{"FINISH_NATIVE_VOICE", "100", getIntent().getStringExtra("NAME")});
                break;

            case "RELEASE":
                mSingOptionView.releaseNative();
                break;

            case "FINISH_ACTIVITY":
                finish();
                break;

            case "OPEN_NEXT_SONG":
                mView.openNextSong();
                break;

            // A changed filter clears this song's stored history, so refreshList finds it empty
            // and requests fresh results from offset 0 with the new preferences. The button labels
            // are updated first.
            case "TIME_LIST_BY_YT":
            case "TYLE_LIST_BY_YT":
            case "COUNTRY":
                DeleteData.deleleSongHistory(id, 500);
                showTimeAndTimeTop();
                refreshList();
                break;

            case "CHANGE_CURRENT_STATE":
                mSingOptionView.mNativeVoice.changeStateJava();
                break;

            // Finishes native voice with code "102", sent without a song name, then closes the
            // screen.
            case "Delete":
                mSingOptionView.updateNative(new String[]{"FINISH_NATIVE_VOICE", "102"});
                finish();
                break;

            case "REQUEST_COUNT":
                requestCount();
                break;

            // The second element carries a recorder command; values not listed here are ignored.
            case "CHANGE_NATIVE_OPTION":
                switch (object[1]) {
                    case "CHANGE_STATE":
                        mSingOptionView.mNativeVoice.changeStateJava();
                        break;

                    case "PAUSE_RECORD":
                        mSingOptionView.mNativeVoice.changeStateCustom(false, mSingOptionView.isVoice());
                        break;

                    case "START_RECORD":
                        mSingOptionView.mNativeVoice.startRecord();
                        break;

                    case "RELEASE":
                        mSingOptionView.releaseNative();
                        break;

                    case "RECORD_OPTION":
                        ViewDialog.confirmRecord(KaraokeInfoActivity.this);
                        break;
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown before the default back handling finishes the activity.
        InterstitialAds.showFAN();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPlayOnYoutube:
                OpenFileUtils.openLink(KaraokeInfoActivity.this,
                        "https://www.youtube.com/watch?v=" + id, false);
                break;

            case R.id.btnSortTop:
                ViewDialog.showSortTopDialog(KaraokeInfoActivity.this, "TYLE_LIST_BY_YT");
                break;

            case R.id.btnTimeTop:
                // Copies KeyUtils.TIME_TYPE and drops its last three entries, so seven options
                // would become four. The array needs at least three entries, or a remove call
                // throws.
                ArrayList mList = new ArrayList<>(Arrays.asList(KeyUtils.TIME_TYPE));
                mList.remove(mList.size() - 1);
                mList.remove(mList.size() - 1);
                mList.remove(mList.size() - 1);
                ViewDialog.showListDialog(KaraokeInfoActivity.this, "TIME_LIST_BY_YT", mList, "", "", "");
                break;

            case R.id.cvYoutube:
                play();
                break;

            case R.id.btnShare:
                String link = DataTempUtils.getSharePath(path);
                if (link != null && new File(link).exists()) {
                    OpenFileUtils.share(KaraokeInfoActivity.this, link, link.endsWith(".mp4") ? "video/*" : "audio/*");
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.because_of_copyright_issues_from_YouTube), Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.btnUpload:
                // Reads the record's details from the upload path. On success it stores them as
                // the shared pending-upload item and opens the main page; a null result only shows
                // an error toast.
                File songFile = new File(DataTempUtils.getUploadPath(path));
                KaraokeModel item = LocalDataUtils.getRecord(songFile, true);
                if (item != null) {
                    GlobalUtils.getInstance().mWaitUploadItem = item;
                    //Open main page
                    ReplaceToUtils.MainPage(KaraokeInfoActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.error),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btnReport:
                ViewDialog.showConfirmReportDialog(KaraokeInfoActivity.this, id, getIntent().getStringExtra("NAME"));
                break;

            case R.id.btnDelete:
                // Deletes the files for path, finishes the screen, and then sets the shared reset
                // flag.
                DataTempUtils.deletePath(path);
                finish();
                GlobalUtils.sIsReset = true;

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // the parent restores a saved state only once, so it could not run again after one it can't restore: it gets none
            super.onCreate(null);
        } catch (Exception e) {
            // If the parent onCreate throws, the saved bundle is cleared and setup continues.
            if (savedInstanceState != null) {
                savedInstanceState.clear();
            }
        }
        setContentView(R.layout.activity_karaoke_info);

        // These extras may be null; initMain checks path for null before using it.
        id = getIntent().getStringExtra("ID");
        path = getIntent().getStringExtra("PATH");
        mImage = getIntent().getStringExtra("IMAGE");

        imgBackground = findViewById(R.id.imgBackground);
        tvTime = findViewById(R.id.tvTime);
        imgYoutube = findViewById(R.id.imgYoutube);
        cvYoutube = findViewById(R.id.cvYoutube);
        btPlayOnYoutube = findViewById(R.id.btPlayOnYoutube);
        rvSong = findViewById(R.id.rvSong);
        nsvMain = findViewById(R.id.nsvMain);
        btnTimeTop = findViewById(R.id.btnTimeTop);
        btnSortTop = findViewById(R.id.btnSortTop);
        llMainPage = findViewById(R.id.llMainPage);

        // Created here because onResume calls resumeAd on it.
        mAdBannerView = new BannerAds(KaraokeInfoActivity.this, false);

        btnTimeTop.setOnClickListener(this);
        btnSortTop.setOnClickListener(this);
        // Sets the sort and time button labels from the stored preferences before the list loads.
        showTimeAndTimeTop();

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh turns the spinner off at once and reloads from history, which reaches
        // the network only when history is empty.
        swipeRefreshLayout.setOnRefreshListener(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshList();
                }

        );

        //Next page of songs at the end of the list
        rvSong.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page on a downward scroll that can go no further, unless a
                // request is already running. Because the spinner stays on until eventCompleted,
                // repeated scroll events do not stack up requests.
                if (dy > 0 && !swipeRefreshLayout.isRefreshing() && !recyclerView.canScrollVertically(1)) {
                    requestSongs();
                }
            }
        });

        // Must exist before initMain, which calls enableSDK on it.
        mSingOptionView = new SingOptionView(KaraokeInfoActivity.this);

        initMain();
        initStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSingOptionView != null) {
            mSingOptionView.releaseNative();
        }

        mAdBannerView.releaseAd();
        // Clears the shared listener only if it still points here, so a newer screen's
        // registration is kept.
        if (InterfaceUtils.mListener == this) {
            InterfaceUtils.mListener = null;
        }
    }

    @Override
    public void onResume() {
        // Other screens replace the shared listener, so it is reclaimed on every resume.
        InterfaceUtils.mListener = KaraokeInfoActivity.this;

        if (mView != null) {
            mView.initAds();
        }

        mAdBannerView.resumeAd();
        super.onResume();
    }

    /**
     * Maps the stored sort key to its button label, leaving the label unchanged for any other
     * value. The time label comes from DataTempUtils.getDisplay.
     */
    public void showTimeAndTimeTop() {
        switch (Utils.getStringPref(getApplicationContext(), "TYLE_LIST_BY_YT")) {
            case "time":
                btnSortTop.setText(getString(R.string.new_));
                break;
            case "count_like":
                btnSortTop.setText(getString(R.string.most_like));
                break;
            case "count_dislike":
                btnSortTop.setText(getString(R.string.most_dislike));
                break;
            case "count_view":
                btnSortTop.setText(getString(R.string.most_view));
                break;
        }
        btnTimeTop.setText(DataTempUtils.getDisplay(getApplicationContext(), Utils.getStringPref(getApplicationContext(), "TIME_LIST_BY_YT")));
    }

}
