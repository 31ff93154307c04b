/*
 * Process-wide state lives here. Static members hold Glide request options, screen flags and the
 * media manager's picks. A lazily created singleton holds the Database, the latest TaskHttp, the
 * current song queue and the media manager's five tab lists. getItems, getType and setItems share
 * one index mapping: 0 playlists, 1 videos, 2 folders, 3 recent, 4 hidden. Outside 0 to 4 they
 * give a new empty list, an empty type, or no change. initData must run before anything reads
 * mDatabase.
 */
package com.pelvevex.util;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.data.Database;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.MainModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserPostModel;

import java.util.ArrayList;

public class GlobalUtils {
    /**
     * Song images show ic_load while loading and also when loading fails.
     */
    public static RequestOptions optionSong = new RequestOptions().centerCrop().placeholder(R.drawable.ic_load).error(R.drawable.ic_load);
    public static RequestOptions optionBur = new RequestOptions().centerCrop();
    public static RequestOptions optionBackground = new RequestOptions().centerCrop();
    public static RequestOptions optionSongFullImage = new RequestOptions().fitCenter().placeholder(R.drawable.ic_load);
    public static RequestOptions optionUser = new RequestOptions().circleCrop().placeholder(R.drawable.ic_load).error(R.drawable.ic_load);
    /**
     * Glide RequestOptions change in place, so the clone keeps optionUser caching while this copy
     * skips both memory and disk caches.
     */
    public static RequestOptions optionUserNotCache = optionUser.clone().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

    public static UserPostModel mPostTemp;
    public static int sLoginState;
    public static boolean sIsChangeTab;
    public static boolean sIsReset;
    /**
     * MessagingService reads this and clears it after every message push.
     */
    public static boolean sBlockNoti;

    // the media manager (VideoManagerActivity): its dialogs, the paths picked for a group action
    // (the action's name last), its colour, the pick mode and the screen to hand back to
    public static ViewDialog sVD;
    public static ArrayList<String> sItemPaths = new ArrayList<>();
    public static int sColor;
    public static boolean sIsPickup;
    public static InterfaceUtils.EventListener mListener;

    private static GlobalUtils mInstance;

    public Database mDatabase;
    /**
     * Replaced on every RequestMessage send, so it holds only the latest push request.
     */
    public TaskHttp mTaskHttp;
    public KaraokeModel mWaitUploadItem;
    public ArrayList<HomeModel> mNextSongs = new ArrayList<>();
    public SongModel mSong;
    public MainModel mCurrentItem;
    public ArrayList<UserPostModel> mUserPostTemps = new ArrayList<>();
    public Activity sPickActivity;

    // the media manager's tabs: playlists, videos, folders, recent, hidden
    public ArrayList<MainModel> mData = new ArrayList<>();
    public ArrayList<MainModel> mRecentData = new ArrayList<>();
    private ArrayList<MainModel> mFolderData = new ArrayList<>();
    private ArrayList<MainModel> mPlaylistData = new ArrayList<>();
    private ArrayList<MainModel> mHide = new ArrayList<>();
    public ArrayList<MainModel> mCurSongs = new ArrayList<>();

    /**
     * Creation is synchronized so two threads cannot make two instances; the static fields are not
     * guarded by this lock.
     */
    public static synchronized GlobalUtils getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalUtils();
        }
        return mInstance;
    }

    /**
     * Only the first call opens the database and creates its tables; later calls see mDatabase set
     * and do nothing.
     */
    public static void initData(Context context) {
        if (getInstance().mDatabase == null) {
            getInstance().mDatabase = new Database();
            getInstance().mDatabase.openOrCreateLocalDatabase(context);
            getInstance().mDatabase.createTable();
        }
    }

    // ads are off while a rewarded hour lasts
    public static boolean isRemoveAd(Context context) {
        // The preference holds an end time in milliseconds, and ads stay off while it is still in
        // the future. For example, a value one hour ahead gives true until that hour passes.
        return Utils.getLongPref(context, "sfsdfdt4tre") > System.currentTimeMillis();
    }

    public static String getHindSearch(Context context, int tab) {
        // Joins the search word with the tab's title, so KeyUtils.PAGE_LIST must be set and tab
        // must be within its length.
        return context.getString(R.string.search) + " " + KeyUtils.PAGE_LIST[tab];
    }

    public static boolean canDelete(Context context, String idOwner, int type) {
        // Compares the stored user's id, parsed from preference afggfhgfhtytrtrnh, with the
        // owner's id; a user with no id can delete nothing.
        String myId = ParseJsonHttp.parseUser(Utils.getStringPref(context, "afggfhgfhtytrtrnh")).id;
        return myId != null && myId.equals(idOwner);
    }

    // rows that hold a user's song rather than a karaoke
    public static boolean isSongType(int type) {
        return type == 0 || type == 4 || type == 6 || type == 7 || type == 11 || type == 12 || type == 14 || type == 1200;
    }

    /**
     * Every row gets the same type and a 1-based position string, e.g. three songs give mPos "1",
     * "2" and "3".
     */
    public ArrayList<HomeModel> getHomeFromSong(ArrayList<SongModel> songs, int type) {
        ArrayList<HomeModel> list = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            HomeModel item = new HomeModel();
            item.mType = type;
            item.mUserSong = songs.get(i);
            item.mPos = String.valueOf(i + 1);
            list.add(item);
        }
        return list;
    }

    /**
     * Returns the stored list itself, so changes to it show in the tab.
     */
    public ArrayList<MainModel> getItems(int index) {
        switch (index) {
            case 0:
                return mPlaylistData;
            case 1:
                return mData;
            case 2:
                return mFolderData;
            case 3:
                return mRecentData;
            case 4:
                return mHide;
            default:
                return new ArrayList<>();
        }
    }

    public String getType(int index) {
        switch (index) {
            case 0:
                return KeyUtils.PLAYLISTS;
            case 1:
                return KeyUtils.PLAY_SONG;
            case 2:
                return KeyUtils.FOLDER;
            case 3:
                return KeyUtils.RECENTS;
            case 4:
                return KeyUtils.HIDE;
            default:
                return "";
        }
    }

    /**
     * Replaces the reference; a list returned earlier by getItems keeps pointing at the old one.
     */
    public void setItems(int index, ArrayList<MainModel> items) {
        switch (index) {
            case 0:
                mPlaylistData = items;
                break;
            case 1:
                mData = items;
                break;
            case 2:
                mFolderData = items;
                break;
            case 3:
                mRecentData = items;
                break;
            case 4:
                mHide = items;
                break;
        }
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setCurSongs(ArrayList<MainModel> items) {
        mCurSongs = items;
    }
}
