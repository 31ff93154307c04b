/*
 * Holds app-wide state: a lazily created singleton owns the local database, the current item and
 * five item lists, while static fields hold image loading options, the interstitial ad and the
 * saved view mode. initData must run before the lists are used, since they start as null.
 * getItems, getType and setItems share one index mapping: 0 playlists, 1 songs, 2 folders, 3
 * recents, 4 hidden. LoadInterstitial prepares the ad that ShowInterstitial later displays.
 */
package com.pelvevex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelvevex.data.Database;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.ItemModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class Globals {
    public static boolean sIsPickup = false;

    public static ViewDialog sVD = null;

    public static AdRequest sAds = null;

    public static int sColor;

    public static ArrayList<String> sItemPaths;

    @SuppressLint("StaticFieldLeak")
    private static Globals mInstance = null;

    public Activity sPickActivity;

    private static InterstitialAd interstitial;

    public static boolean isShow = true;

    public ArrayList<ItemModel> mData;
    public ArrayList<ItemModel> mRecentData;
    private ArrayList<ItemModel> mFolderData;
    private ArrayList<ItemModel> mPlaylistData;
    public ArrayList<ItemModel> mCurSongs;
    public ItemModel mCurrentItem;

    private ArrayList<ItemModel> mHide;

    public static ImageLoader sImageLoader;
    /**
     * Caches in memory only, and shows ic_load while loading, for an empty URI and on failure;
     * EXIF data is taken into account for orientation.
     */
    public static DisplayImageOptions optionsNomal = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_load)
            .showImageForEmptyUri(R.drawable.ic_load)
            .showImageOnFail(R.drawable.ic_load).cacheInMemory(true)
            .cacheOnDisk(false).considerExifParams(true).build();

    /**
     * Caches both in memory and on disk, using bg as the loading, empty and failure image.
     */
    public static DisplayImageOptions optionsCacheMemory = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bg)
            .showImageForEmptyUri(R.drawable.bg)
            .showImageOnFail(R.drawable.bg).cacheInMemory(true)
            .cacheOnDisk(true).build();

    public Database mDatabase;

    public static boolean isLighOn = false;
    public static InterfaceUtils.EventListener mListener;

    static String sView;

    /**
     * Returns false for the favourite, recent and record pages, so any other page id allows
     * loading more items.
     */
    public static boolean isLoadMore(int mPage) {
        return mPage != R.id.tvFavSong && mPage != R.id.tvRecent && mPage != R.id.tvMyRecord;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized Globals getInstance() {
        if (mInstance == null) {
            mInstance = new Globals();
        }
        return mInstance;
    }

    public static void initData(Context context) {
        // A null database marks first use, so later calls leave existing lists and the loader
        // untouched.
        if (getInstance().mDatabase == null) {
            getInstance().mDatabase = new Database();
            getInstance().mDatabase.openOrCreateLocalDatabase(context);

            sImageLoader = ImageLoader.getInstance();
            sImageLoader.init(ImageLoaderConfiguration.createDefault(context));
            getInstance().mData = new ArrayList<>();
            getInstance().mPlaylistData = new ArrayList<>();
            getInstance().mRecentData = new ArrayList<>();
            getInstance().mFolderData = new ArrayList<>();
            getInstance().mCurSongs = new ArrayList<>();
            getInstance().mCurrentItem = new ItemModel();
            getInstance().mHide = new ArrayList<>();
            getInstance().mCurrentItem.mDir = "";
            sView = com.pelvevex.libs.utils.Utils.getStringPreferences(context, KeyUtils.VIEW);
            // An empty stored preference falls back to the detail view.
            if (sView.equals("")) {
                sView = KeyUtils.DETAIL;
            }
            sItemPaths = new ArrayList<>();
        }
    }

    /**
     * An index outside 0–4 gets a new empty list that is not stored, so adding to it changes no
     * shared data.
     */
    public ArrayList<ItemModel> getItems(int index) {
        ArrayList<ItemModel> fItems;
        switch (index) {
            case 0:
                fItems = mPlaylistData;
                break;
            case 1:
                fItems = mData;
                break;
            case 2:
                fItems = mFolderData;
                break;
            case 3:
                fItems = mRecentData;
                break;
            case 4:
                fItems = mHide;
                break;
            default:
                fItems = new ArrayList<>();
                break;
        }
        return fItems;
    }

    /**
     * Keys match getItems by index, e.g. index 3 gives RECENTS for mRecentData; unknown indexes
     * give an empty string.
     */
    public String getType(int index) {
        String type;
        switch (index) {
            case 0:
                type = KeyUtils.PLAYLISTS;
                break;
            case 1:
                type = KeyUtils.PLAY_SONG;
                break;
            case 2:
                type = KeyUtils.FOLDER;
                break;
            case 3:
                type = KeyUtils.RECENTS;
                break;
            case 4:
                type = KeyUtils.HIDE;
                break;
            default:
                type = "";
                break;
        }
        return type;
    }

    /**
     * Stores the caller's list itself rather than a copy; an index outside 0–4 is ignored.
     */
    public void setItems(int index, ArrayList<ItemModel> fItems) {
        switch (index) {
            case 0:
                mPlaylistData = fItems;
                break;
            case 1:
                mData = fItems;
                break;
            case 2:
                mFolderData = fItems;
                break;
            case 3:
                mRecentData = fItems;
                break;
            case 4:
                mHide = fItems;
                break;
            default:
                break;
        }
    }

    public void setCurSongs(ArrayList<ItemModel> fItems) {
        // ArrayList.equals compares elements in order, so a list with the same contents keeps the
        // existing reference.
        if (!mCurSongs.equals(fItems)) mCurSongs = fItems;
    }

    public static void LoadInterstitial(Context context) {
        // Nothing is created or loaded once the remove-ads preference is true.
        if (!com.pelvevex.libs.utils.Utils.getBooleanPreferences(context, KeyUtils.IS_REMOVE_ADS)) {
            // The ad object is created once and reused for later loads.
            if (interstitial == null) {
                interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            }
            // A new request is sent only when no ad is already loaded.
            if (!interstitial.isLoaded()) {
                AdRequest.Builder adRequest = new AdRequest.Builder();
                interstitial.loadAd(adRequest.build());
            }
        }
    }

    public static AdRequest build;

    public static void ShowInterstitial() {
        // When isShow is false, this call skips showing and resets the flag, so only one showing
        // is suppressed.
        if (isShow && interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else if (!isShow) {
            isShow = true;
        }
    }
}
