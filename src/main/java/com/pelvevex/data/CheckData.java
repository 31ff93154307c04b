/*
 * Answers yes/no questions against the app's local SQLite database, reached through GlobalUtils.
 * Each public method builds a query, and isExist reports whether that query returns at least one
 * row. Any exception, such as one from a missing table, is printed and read as false.
 */
package com.pelvevex.data;

import android.database.Cursor;

import com.pelvevex.model.HomeModel;
import com.pelvevex.util.GlobalUtils;

public class CheckData {

    private static boolean isExist(String sql) {
        try {
            Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);
            boolean exist = c.moveToFirst();
            c.close();
            return exist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFav(String id) {
        // Quotes are doubled so the text stays one SQL literal: an id of ab'c is sent as 'ab''c'.
        return isExist("SELECT Id FROM TABLE_KARAOKE_HISTORY where Id='" + id.replace("'", "''") + "' and Fav = 1");
    }

    // the cached list rows of the same filter (SelectData.getHistory reads them back)
    public static boolean isHistoryItemExist(HomeModel item, String countryKey, String time, String sortTop,
                                             String search, int type) {
        String where = " where key_country = '" + countryKey + "'"
                + " and sort_time = '" + time + "'"
                + " and type = '" + type + "'"
                + " and search = '" + search.replace("'", "''") + "'";
        // Type 3 is checked by karaoke id in TABLE_KARAOKE_TEMP; every other type is checked by
        // song id in TABLE_SONG_TEMP, which must also match sort_types. Without the needed model
        // the answer is false and no query runs, and search must not be null.
        if (type == 3) {
            return item.mKaraoke != null && isExist("SELECT id FROM TABLE_KARAOKE_TEMP" + where
                    + " and id = '" + item.mKaraoke.mID + "'");
        }
        return item.mUserSong != null && isExist("SELECT id FROM TABLE_SONG_TEMP" + where
                + " and sort_types = '" + sortTop + "'"
                + " and id = '" + item.mUserSong.mID + "'");
    }

    public static boolean isIdExist(int id, String table) {
        return isExist("SELECT id FROM " + table + " where id = " + id);
    }

    // by Id, or by Title when there is no Id (as AddData updates the row)
    public static boolean isItemExist(String title, String id) {
        // id must not be null, since equals is called on it.
        if (id.equals("")) {
            return isExist("SELECT Id FROM TABLE_KARAOKE_HISTORY where Title='" + title.replace("'", "''") + "'");
        }
        return isExist("SELECT Id FROM TABLE_KARAOKE_HISTORY where Id='" + id.replace("'", "''") + "'");
    }
}
