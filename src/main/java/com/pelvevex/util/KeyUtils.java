/*
 * Constants shared across screens: folders under external storage, the home tabs' titles and
 * icons, the time filters, video extensions and search engines. It also holds the media manager's
 * preference, event, table and column names. RECORD_FOLDER is computed once, when the class loads,
 * and the other folders are built from it.
 */
package com.pelvevex.util;

import android.os.Environment;

import com.pelvevex.karaokefull.R;

public class KeyUtils {
    /**
     * Ends with a slash so subfolder names can be appended; DOWNLOAD_FOLDER has no trailing slash,
     * so file names need one added.
     */
    public static final String RECORD_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/KaraokeFull/";
    public static final String DOWNLOAD_FOLDER = RECORD_FOLDER + "Download";
    public static final String RECORD_SING_OFFLINE_FOLDER = RECORD_FOLDER + "SingOffline/";

    // the home tabs' titles, set by MainView
    public static String[] PAGE_LIST;
    /**
     * Eight tab icons.
     */
    public static final int[] PAGE_LIST_ICON = {R.drawable.ic_bar_fav_singer, R.drawable.ic_bar_fav_song,
            R.drawable.ic_bar_my_record, R.drawable.ic_bar_top_karaoke, R.drawable.ic_bar_top_song,
            R.drawable.ic_bar_recent, R.drawable.ic_bar_top_singer, R.drawable.ic_bar_fav_karaoke};

    // the time filters; the karaoke screen leaves out the last three
    public static final String[] TIME_TYPE = {"all", "year", "month", "week", "day"};

    /**
     * Upper case with the leading dot, so an extension matches only when the name being checked is
     * upper-cased the same way.
     */
    public static final String[] VIDEO_TYPE = {".MP4", ".3GP", ".MKV", ".WEBM", ".AVI", ".MOV", ".FLV", ".WMV"};

    // {name, icon, search url, colour}
    public static final String[][] search_list = {
            {"Google", String.valueOf(R.drawable.ic_search_google), "https://www.google.com/search?q=", "#4285F4"},
            {"YouTube", String.valueOf(R.drawable.ic_search_youtube), "https://m.youtube.com/results?search_query=", "#FF0000"},
            {"Bing", String.valueOf(R.drawable.ic_search_bing), "https://www.bing.com/search?q=", "#008373"}};

    // the media manager (VideoManagerActivity): its preferences, its events, and the tables and columns
    // of its library in Database (MUSIC, PLAYLISTS, RECENTS; ID, DISPLAY_NAME, FOLDER)
    public static final String[] tabTitles = {"PLAYLISTS", "VIDEOS", "FOLDERS", "RECENT", "HIDE"};
    public static final String CUR_PAGE = "CUR_PAGE";
    public static final String SAVE_PAGE = "SAVE_PAGE";
    public static final String SAVE_LIST = "SAVE_LIST";
    public static final String SAVE_SONG = "SAVE_SONG";
    public static final String IS_REMOVE_ADS = "IS_REMOVE_ADS";
    public static final String PASSWORD = "PASSWORD";
    public static final String NEW_PASSWORD = "NEW_PASSWORD";
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    /**
     * PLAYLISTS, PLAY_SONG, FOLDER, RECENTS and HIDE are also what GlobalUtils.getType returns for
     * tabs 0 to 4, so changing one changes both the tab type and that name.
     */
    public static final String HIDE = "HIDE";
    public static final String MUSIC = "MUSIC";
    public static final String PLAYLISTS = "PLAYLISTS";
    public static final String PLAYLISTS2 = "PLAYLISTS2";
    public static final String RECENTS = "RECENTS";
    public static final String FOLDER = "FOLDER";
    public static final String ID = "ID";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String PLAY = "PLAY";
    public static final String PLAY_SONG = "PLAY_SONG";
    public static final String DELETE = "DELETE";
    public static final String SHARE = "SHARE";
    public static final String FAVOURITE = "FAVOURITE";
    public static final String ADD_TO_FAVORITE = "ADD_TO_FAVORITE";
    public static final String OPEN_WITH = "OPEN_WITH";
    public static final String PROPERTIES = "PROPERTIES";
    public static final String RENAME = "RENAME";
    public static final String RENAME2 = "RENAME2";
    public static final String STREAM_NETWORK = "STREAM_NETWORK";
}
