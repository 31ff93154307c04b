package com.pelvevex.util;

import android.os.Environment;

import com.pelvevex.karaokefull.R;

public class KeyUtils {
    public static final String RECORD_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/KaraokeFull/";
    public static final String DOWNLOAD_FOLDER = RECORD_FOLDER + "Download";
    public static final String RECORD_SING_OFFLINE_FOLDER = RECORD_FOLDER + "SingOffline/";

    // the home tabs' titles, set by MainView
    public static String[] PAGE_LIST;
    public static final int[] PAGE_LIST_ICON = {R.drawable.ic_bar_fav_singer, R.drawable.ic_bar_fav_song,
            R.drawable.ic_bar_my_record, R.drawable.ic_bar_top_karaoke, R.drawable.ic_bar_top_song,
            R.drawable.ic_bar_recent, R.drawable.ic_bar_top_singer, R.drawable.ic_bar_fav_karaoke};

    // the time filters; the karaoke screen leaves out the last three
    public static final String[] TIME_TYPE = {"all", "year", "month", "week", "day"};

    public static final String[] VIDEO_TYPE = {".MP4", ".3GP", ".MKV", ".WEBM", ".AVI", ".MOV", ".FLV", ".WMV"};

    // {name, icon, search url, colour}
    public static final String[][] search_list = {
            {"Google", String.valueOf(R.drawable.ic_search_google), "https://www.google.com/search?q=", "#4285F4"},
            {"YouTube", String.valueOf(R.drawable.ic_search_youtube), "https://m.youtube.com/results?search_query=", "#FF0000"},
            {"Bing", String.valueOf(R.drawable.ic_search_bing), "https://www.bing.com/search?q=", "#008373"}};
}
