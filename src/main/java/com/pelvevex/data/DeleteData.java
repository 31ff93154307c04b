/*
 * Static helpers that delete rows from the shared local database reached through GlobalUtils,
 * using the handle kept in Database. Deleting a message also refreshes that user's conversation
 * summary from the last remaining message, through AddData and SelectData.
 */
package com.pelvevex.data;

import android.database.sqlite.SQLiteException;

import com.pelvevex.util.GlobalUtils;

public class DeleteData {

    /**
     * Empties only the two cached list tables; other tables are kept.
     */
    public static void clearHistory() {
        try {
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.delete("TABLE_KARAOKE_TEMP", null, null);
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.delete("TABLE_SONG_TEMP", null, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
    }

    public static void deleleHistorySong(String search) {
        try {
            // A fixed URL prefix is stripped first, because the link column stores only the
            // remaining part.
            String sql = "link = '" + search.replace("http://songhost.example/karaoke/song/", "").replace("'", "''") + "'";
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.delete("TABLE_SONG_TEMP", sql, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deleleID(String tbl, int id) {
        // id is numeric and is compared without quotes.
        GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.delete(tbl, "id = " + id, null);
    }

    public static void deleleMessage(int userID, long time) {
        // Matches the message with this exact time sent in either direction with the user; the
        // summary is rebuilt afterwards from whatever message is now the last.
        GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.delete("TABLE_MESSAGE", "time = " + time
                + " and (from_user_id = " + userID + " or to_user_id = " + userID + ")", null);
        AddData.updateLastMessageUser(userID, SelectData.getLastMessAfterDelete(userID));
    }

    public static void deleleSongHistory(String search, int type) {
        try {
            String sql = "type = '" + type + "' and search = '" + search.replace("'", "''") + "'";
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.delete("TABLE_SONG_TEMP", sql, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty where clause deletes all rows of tbl.
     */
    public static void deleleTable(String tbl) {
        try {
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.delete(tbl, "", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty id falls back to matching by Title. Returns the number of deleted rows.
     */
    public static int deleteKaraokeHistory(String id, String title) {
        if (id.equals("")) {
            String sql = "Title" + "='" + title.replace("'", "''") + "'";
            return GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.delete("TABLE_KARAOKE_HISTORY", sql, null);
        } else {
            String sql = "Id" + "='" + id.replace("'", "''") + "'";
            return GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.delete("TABLE_KARAOKE_HISTORY", sql, null);
        }
    }
}
