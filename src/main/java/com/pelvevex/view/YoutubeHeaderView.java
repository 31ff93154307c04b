/*
 * Fills the header of a song page: it finds views in the given view and in the activity, shows a
 * horizontal list of the shared queue held in GlobalUtils, and shows the next song's image and
 * title. The constructor finds the current and next queue positions from the intent's "ID" extra
 * and keeps both songs. onClick and openNextSong later use those songs to open another page. The
 * user-song strip starts empty and is filled through refreshUserSongMiniData, while initAds must
 * be called by the owner.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.adapter.MainAdapter;
import com.pelvevex.adapter.NextSongAdapter;
import com.pelvevex.ads.NativeDialogAds;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.util.ArrayList;

/**
 * Handles taps on the next-song image card; it is registered as that card's listener only when
 * initNextSong runs.
 */
public class YoutubeHeaderView implements View.OnClickListener {
    private Activity mContext;
    /**
     * Models for the next and current queue positions; both stay null when the queue is empty, and
     * openNextSong moves mNextSong forward.
     */
    private KaraokeModel mNextSong, mItem;

    private NextSongHeaderView mNextSongHeaderView;
    private RecyclerView lvNextSong, rvUserSong;

    public LinearLayout llFile;

    public Button btnUpload, btnDelete, btnShare, btnReport;

    private ArrayList<HomeModel> mUserSongMiniData;
    private MainAdapter mUserSongMiniAdapter;
    private CardView cvAds;

    public YoutubeHeaderView(Activity context, View view) {
        mContext = context;
        lvNextSong = view.findViewById(R.id.lvNextSong);
        llFile = view.findViewById(R.id.llFile);
        btnShare = view.findViewById(R.id.btnShare);
        btnUpload = view.findViewById(R.id.btnUpload);
        btnDelete = view.findViewById(R.id.btnDelete);
        // These two are looked up in the activity's content view rather than the passed view, so
        // they must exist in the activity layout.
        rvUserSong = context.findViewById(R.id.rvUserSong);
        btnReport = context.findViewById(R.id.btnReport);
        cvAds = view.findViewById(R.id.cvAds);
        mNextSongHeaderView = new NextSongHeaderView(view);
        // getNextSong runs before initUserSongMini and before any click, because it sets mItem and
        // mNextSong, which later calls read.
        getNextSong();
        initUserSongMini();
    }

    private void getNextSong() {
        // A null or empty queue hides the next-song section and leaves mItem and mNextSong null.
        if (GlobalUtils.getInstance().mNextSongs == null || GlobalUtils.getInstance().mNextSongs.size() == 0) {
            mNextSongHeaderView.fmNextSong.setVisibility(View.GONE);
        } else {
            // Entries built from a user song get mKaraoke copied from its mSong, so the position
            // lookups and display below can read mKaraoke on every kind of entry.
            for (int i = 0; i < GlobalUtils.getInstance().mNextSongs.size(); i++) {
                if (GlobalUtils.getInstance().mNextSongs.get(i).mKaraoke == null
                        && GlobalUtils.getInstance().mNextSongs.get(i) != null
                        && GlobalUtils.getInstance().mNextSongs.get(i).mUserSong != null
                        && GlobalUtils.getInstance().mNextSongs.get(i).mUserSong.mSong != null) {

                    GlobalUtils.getInstance().mNextSongs.get(i).mKaraoke = GlobalUtils.getInstance().mNextSongs.get(i).mUserSong.mSong;
                }
            }
            // The returned indexes are passed straight to get, so each must fall inside the queue.
            int current = DataTempUtils.getKaraokePos(mContext.getIntent().getStringExtra("ID"), GlobalUtils.getInstance().mNextSongs);
            int next = DataTempUtils.getNextKaraokePos(mContext.getIntent().getStringExtra("ID"), GlobalUtils.getInstance().mNextSongs, mContext.getApplicationContext());
            mNextSong = GlobalUtils.getInstance().mNextSongs.get(next).mKaraoke;
            mItem = GlobalUtils.getInstance().mNextSongs.get(current).mKaraoke;

            // The next-song UI is built only when both positions hold a karaoke model.
            if (mItem != null && mNextSong != null) {
                initNextSong();
            }
        }
    }

    private void initNextSong() {
        if (GlobalUtils.getInstance().mNextSongs != null && GlobalUtils.getInstance().mNextSongs.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            lvNextSong.setLayoutManager(layoutManager);
            NextSongAdapter songAdapter = new NextSongAdapter(mContext, GlobalUtils.getInstance().mNextSongs);
            lvNextSong.setAdapter(songAdapter);
            // Scrolls the horizontal list so the song now playing is in view.
            lvNextSong.scrollToPosition(DataTempUtils.getKaraokePos(mContext.getIntent().getStringExtra("ID"), GlobalUtils.getInstance().mNextSongs));
            mNextSongHeaderView.fmNextSong.setVisibility(View.VISIBLE);

            ViewUtils.loadURL(GlobalUtils.optionSong, mNextSong.mImage, mNextSongHeaderView.imgNextSong);
            mNextSongHeaderView.tvNextSongName.setText(mContext.getString(R.string.next_song).toUpperCase() + ": " + mNextSong.mTitle);

            mNextSongHeaderView.cvNextSongImage.setOnClickListener(this);

        } else {
            mNextSongHeaderView.fmNextSong.setVisibility(View.GONE);
        }
    }

    private void initUserSongMini() {
        mUserSongMiniData = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvUserSong.setLayoutManager(layoutManager);
        // The adapter wraps an empty list until refreshUserSongMiniData supplies data.
        mUserSongMiniAdapter = new MainAdapter(mContext, mUserSongMiniData, "", 0);
        rvUserSong.setAdapter(mUserSongMiniAdapter);
    }

    public void initAds() {
        // No native ad is loaded into cvAds when the remove-ad flag is set.
        if (!GlobalUtils.isRemoveAd(cvAds.getContext())) {
            NativeDialogAds.getView(cvAds);
        }
    }

    @Override
    public void onClick(View view) {
        // The tap opens the next song's page and finishes this activity.
        if (view == mNextSongHeaderView.cvNextSongImage && mNextSong != null) {
            // A null directory is replaced with an empty string before being passed on.
            mNextSong.mDir = mNextSong.mDir != null ? mNextSong.mDir : "";
            ReplaceToUtils.YoutubePage(mContext, mNextSong.mID, mNextSong.mDir, mNextSong.mTitle, mNextSong.mImage, true);
            mContext.finish();
        }
    }

    public void openNextSong() {
        // Nothing happens unless the AUTO_PLAY preference is true.
        if (!Utils.getBooleanPreferences(mContext.getApplicationContext(), "AUTO_PLAY")) {
            return;
        }
        // With ALL_SONG set, this plays mNextSong and then moves mNextSong to the entry after it,
        // so repeated calls walk through the queue. Otherwise it replays the current item using
        // the intent's "PATH" extra.
        if (mNextSong != null && Utils.getBooleanPreferences(mContext.getApplicationContext(), "ALL_SONG")) {
            mNextSong.mDir = mNextSong.mDir != null ? mNextSong.mDir : "";
            ReplaceToUtils.YoutubePlayPage(mContext, mNextSong.mID, mNextSong.mDir, "");
            if (mNextSong.mID != null && GlobalUtils.getInstance().mNextSongs != null && GlobalUtils.getInstance().mNextSongs.size() != 0) {
                int next = DataTempUtils.getNextKaraokePos(mNextSong.mID, GlobalUtils.getInstance().mNextSongs, mContext.getApplicationContext());
                mNextSong = GlobalUtils.getInstance().mNextSongs.get(next).mKaraoke;
            }
        } else {
            if (mItem == null) {
                return;
            }
            ReplaceToUtils.YoutubePlayPage(mContext, mItem.mID, mContext.getIntent().getStringExtra("PATH"), "");
        }
    }

    public void refreshUserSongMiniData(ArrayList<HomeModel> data) {
        // An empty list leaves the strip hidden or unchanged.
        if (data.size() <= 0) {
            return;
        }

        rvUserSong.setVisibility(View.VISIBLE);
        mUserSongMiniData = new ArrayList<>();
        ArrayList<SongModel> lst = new ArrayList<>();
        for (HomeModel homeModel : data) {
            // type 4 marks a user song entry
            if (homeModel.mType == 4) {
                lst.add(homeModel.mUserSong);
            }
        }
        // The filtered user songs are turned back into home entries by getHomeFromSong with the
        // argument 1200.
        mUserSongMiniData = GlobalUtils.getInstance().getHomeFromSong(lst, 1200);
        // The adapter is updated only when more than two entries come back. With one or two
        // entries, the strip is made visible but still shows its earlier list.
        if (mUserSongMiniData.size() > 2) {
            mUserSongMiniAdapter.swapData(mUserSongMiniData, "");
        }
    }
}
