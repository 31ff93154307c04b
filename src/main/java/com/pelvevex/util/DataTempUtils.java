package com.pelvevex.util;

import android.content.Context;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.SongModel;

import java.io.File;
import java.util.ArrayList;

public class DataTempUtils {
    // A recording "<folder>/<id>_<time>" keeps its files side by side: the raw take (.wav, the camera's .mp4,
    // or .mp3/.m4a), the take with effects ("edittt.mp3|mp4") and the take mixed with the song ("mergeee.mp3|mp4").
    private static final String[] RAW = {".mp4", ".wav", ".mp3", ".m4a"};
    private static final String[] EDITED = {"edittt.mp4", "edittt.mp3"};
    private static final String[] MERGED = {"mergeee.mp4", "mergeee.mp3"};

    // the recording's path without extension and without the edittt/mergeee mark
    private static String getBase(String path) {
        File file = new File(path);
        String name = file.getName();
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        return file.getParent() + "/" + name.replace("edittt", "").replace("mergeee", "");
    }

    // the first of the recording's files that exists, in the order of the lists given
    private static String findPath(String path, String[]... lists) {
        String base = getBase(path);
        for (String[] list : lists) {
            for (String end : list) {
                if (new File(base + end).exists()) {
                    return base + end;
                }
            }
        }
        return path;
    }

    // deletes every file of the recording; false when one of them stays
    public static boolean deletePath(String path) {
        boolean isDeleted = true;
        for (String[] list : new String[][]{RAW, EDITED, MERGED}) {
            for (String end : list) {
                File file = new File(getBase(path) + end);
                if (file.exists() && !file.delete()) {
                    isDeleted = false;
                }
            }
        }
        return isDeleted;
    }

    // the file to edit: the raw take, else the edited one, else the mix
    public static String getEditPath(String path) {
        return findPath(path, RAW, EDITED, MERGED);
    }

    // the file to share: the mix with the song, else the edited take, else the raw one
    public static String getSharePath(String path) {
        return findPath(path, MERGED, EDITED, RAW);
    }

    // the file to upload: the voice with effects, which is played over the YouTube video
    public static String getUploadPath(String path) {
        return findPath(path, EDITED);
    }

    // the label shown for a filter value (time, sort, country) or a server reply
    public static String getDisplay(Context context, String key) {
        switch (key) {
            case "":
            case "all":
                return context.getString(R.string.time_all);
            case "year":
                return context.getString(R.string.time_year);
            case "month":
                return context.getString(R.string.time_month);
            case "week":
                return context.getString(R.string.time_week);
            case "day":
                return context.getString(R.string.time_day);
            case "time":
                return context.getString(R.string.new_);
            case "count_like":
                return context.getString(R.string.most_like);
            case "count_dislike":
                return context.getString(R.string.most_dislike);
            case "count_view":
                return context.getString(R.string.most_view);
            case "done":
                return context.getString(R.string.done);
            default:
                return key;
        }
    }

    public static int getKaraokePos(String id, ArrayList<HomeModel> list) {
        return Math.max(0, indexOf(id, list, false));
    }

    // the next row after the given karaoke that has a karaoke to play, from the top again after the last
    public static int getNextKaraokePos(String id, ArrayList<HomeModel> list, Context context) {
        return getNextPos(indexOf(id, list, false), list, false);
    }

    // the next row after the given song that holds a user's song, from the top again after the last
    public static int getNextSongPos(SongModel song, ArrayList<HomeModel> list, Context context) {
        return getNextPos(indexOf(song == null ? null : song.mID, list, true), list, true);
    }

    private static int indexOf(String id, ArrayList<HomeModel> list, boolean isSong) {
        for (int i = 0; i < list.size(); i++) {
            String itemId = isSong ? (list.get(i).mUserSong == null ? null : list.get(i).mUserSong.mID)
                    : (list.get(i).mKaraoke == null ? null : list.get(i).mKaraoke.mID);
            if (itemId != null && itemId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static int getNextPos(int current, ArrayList<HomeModel> list, boolean isSong) {
        for (int i = 1; i <= list.size(); i++) {
            int pos = (current + i + list.size()) % list.size();
            HomeModel item = list.get(pos);
            if (isSong ? item.mUserSong != null
                    : item.mKaraoke != null && item.mKaraoke.mID != null && !item.mKaraoke.mID.equals("")) {
                return pos;
            }
        }
        return Math.max(0, current);
    }
}
