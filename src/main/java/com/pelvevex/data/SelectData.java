/*
 * Reads rows from the app's local SQLite database, reached through the shared GlobalUtils
 * mDatabase instance, and turns them into model objects for action notifications, karaoke history,
 * ranked songs, chat messages and conversation lists. Each method builds a SQL string, runs
 * rawQuery, walks the cursor copying columns into model fields, closes the cursor and returns what
 * it collected. Failures inside the try blocks are printed and swallowed, so callers get an empty
 * list, a blank model, zero or an empty string rather than an exception. The private
 * getItem(Cursor) is the shared row mapper for TABLE_KARAOKE_HISTORY used by four of the public
 * methods.
 */
package com.pelvevex.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.pelvevex.model.ActionNotiModel;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.MessageModel;
import com.pelvevex.model.UserMessageModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;

import java.util.ArrayList;

public class SelectData {
    /**
     * Counts conversations that have at least one unread message, not the unread messages
     * themselves; two users with 3 and 1 unread give 2. Returns 0 if the query fails.
     */
    public static int count_mess_user_not_read() {
        int count = 0;
        try {
            String sql = "SELECT count(*) FROM TABLE_USER_MESSAGE where mess_not_read_count>0";
            Cursor csr = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);
            csr.moveToFirst();
            // The loop breaks after one pass, so it reads the single count row if one exists and
            // works like an if.
            while (!csr.isAfterLast()) {
                count = csr.getInt(0);
                break;
            }
            csr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;

    }

    /**
     * Returns every notification row with no ORDER BY, so the list follows whatever order SQLite
     * returns.
     */
    public static ArrayList<ActionNotiModel> getActionNotiList() {
        ArrayList<ActionNotiModel> mListData = new ArrayList<>();

        try {
            String sql = "SELECT " +
                    " * " +
                    " FROM TABLE_ACTION_NOTI";

            Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);
            c.moveToFirst();

            while (!c.isAfterLast()) {

                ActionNotiModel item = new ActionNotiModel();
                // Columns are looked up by name, so this mapping does not depend on the table's
                // column order.
                item.content = c.getString(c.getColumnIndex("content"));
                item.from_user_avatar = c.getString(c.getColumnIndex("from_user_avatar"));
                item.from_user_name = c.getString(c.getColumnIndex("from_user_name"));
                item.id = c.getInt(c.getColumnIndex("id"));
                item.id_main_post = c.getInt(c.getColumnIndex("id_main_post"));
                item.id_noti_from_user = c.getInt(c.getColumnIndex("id_noti_from_user"));
                item.id_noti_to_user = c.getInt(c.getColumnIndex("id_noti_to_user"));
                item.is_read = c.getInt(c.getColumnIndex("is_read"));
                item.post_image = c.getString(c.getColumnIndex("post_image"));
                item.post_title = c.getString(c.getColumnIndex("post_title"));
                item.post_type = c.getString(c.getColumnIndex("post_type"));
                item.time = c.getString(c.getColumnIndex("time"));

                mListData.add(item);

                c.moveToNext();
            }

            c.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return mListData;
    }

    /**
     * search must not be null: the replace below runs before the try and would throw to the
     * caller.
     */
    public static ArrayList<KaraokeModel> getFavItems(String search) {
        // Doubling single quotes keeps the term inside the quoted LIKE literal, so O'Neil becomes
        // O''Neil.
        search = search.replace("'", "''");
        ArrayList<KaraokeModel> mListData = new ArrayList<>();
        try {
            // Matches titles containing the term anywhere, keeps only favourites (Fav = 1) and
            // puts the newest TIME first.
            String sql = "SELECT * FROM TABLE_KARAOKE_HISTORY"
                    + " where Title"
                    + " like '%" + search.toUpperCase() + "%'"
                    + " and Fav = 1"
                    + " order by TIME desc";

            Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);

            if (c != null)
                c.moveToFirst();

            // moveToFirst returns false on an empty result, so the do-while runs only when a first
            // row exists and stops once moveToNext passes the last row.
            if (c.moveToFirst()) {
                do {
                    mListData.add(getItem(c));
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListData;
    }

    /**
     * Builds a ranked list for one screen type. On API level N exactly it returns an empty list
     * without querying. Types 4, 6, 7, 500 and 700 read TABLE_SONG_TEMP, type 3 reads
     * TABLE_KARAOKE_TEMP, and any other type yields an empty list.
     */
    public static ArrayList<HomeModel> getHistory(Context context, String search, int type) {
        ArrayList<HomeModel> mList = new ArrayList<>();

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {

            // The time filter is stored per type, so type 6 reads the preference "TIME6", while
            // country and sort order are shared by all types.
            String time = Utils.getStringPref(context, "TIME" + type);
            String country = Utils.getStringPref(context, "COUNTRY");
            String sort_types = Utils.getStringPref(context, "SORT_TOP");

            try {


                // Only rows stored with exactly the same country, time, sort, type and search text
                // are returned.
                if (type == 4 || type == 6 || type == 7 || type == 500 || type == 700) {
                    String sql = "SELECT " +
                            " *  " +
                            " FROM TABLE_SONG_TEMP" +
                            " where key_country = '" + country + "'" +
                            " and sort_time = '" + time + "'" +
                            " and sort_types = '" + sort_types + "'" +
                            " and type = '" + type + "'" +
                            " and search = '" + search.replace("'", "''") + "'";

                    Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);

                    c.moveToFirst();

                    // x gives each row a 1-based rank in mPos; with no ORDER BY the rank follows
                    // the cursor's order.
                    int x = 1;
                    while (!c.isAfterLast()) {

                        HomeModel item = new HomeModel();
                        item.mPos = String.valueOf(x);

                        item.mType = type;
                        // types 500 and 700 are shown like type 4
                        if (type == 500 || type == 700)
                            item.mType = 4;
                        // Row mapping is delegated to getSongFromCursor, which receives the
                        // original type as a string even when mType was changed to 4.
                        item.mUserSong = GlobalUtils.getInstance().mDatabase.getSongFromCursor(context, c, "" + type);
                        mList.add(item);

                        c.moveToNext();

                        x++;
                    }
                    c.close();

                }

                // The karaoke query has no sort_types filter, and its fields come from named
                // columns: name to mTitle, yt_image to mImage, count_view to mViewCount.
                if (type == 3) {
                    String sql = "SELECT " +
                            " *  " +
                            " FROM TABLE_KARAOKE_TEMP" +
                            " where key_country = '" + country + "'" +
                            " and sort_time = '" + time + "'" +
                            " and type = '" + type + "'" +
                            " and search = '" + search.replace("'", "''") + "'";

                    Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);
                    c.moveToFirst();

                    int x = 1;
                    while (!c.isAfterLast()) {

                        HomeModel item = new HomeModel();
                        item.mPos = String.valueOf(x);

                        item.mType = type;
                        item.mKaraoke = new KaraokeModel();
                        item.mKaraoke.mID = c.getString(c.getColumnIndex("id"));
                        item.mKaraoke.mCountry = c.getString(c.getColumnIndex("country"));
                        item.mKaraoke.mTitle = c.getString(c.getColumnIndex("name"));
                        item.mKaraoke.mImage = c.getString(c.getColumnIndex("yt_image"));
                        item.mKaraoke.mViewCount = c.getString(c.getColumnIndex("count_view"));
                        mList.add(item);

                        c.moveToNext();

                        x++;
                    }
                    c.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return mList;
    }

    /**
     * Maps the current row by column position (0 id, 1 title, 2 image, 3 view count, 4 time in
     * milliseconds, 5 fav flag), so it relies on the column order of TABLE_KARAOKE_HISTORY under
     * SELECT *. If a step throws, the fields already set are kept and the partly filled model is
     * returned.
     */
    private static KaraokeModel getItem(Cursor c) {
        KaraokeModel item = new KaraokeModel();

        try {

            // Each doubled quote is turned back into a single one; the title instead goes through
            // replaceSpecialCharacters and is upper-cased.
            item.mID = c.getString(0).replace("''", "'");
            item.mTitle = Utils.replaceSpecialCharacters(c.getString(1)).toUpperCase();
            item.mImage = c.getString(2).replace("''", "'");
            item.mViewCount = c.getString(3).replace("''", "'");
            item.mTime = Utils.convertMilisecondToDateTime(c.getLong(4));
            item.mFav = c.getInt(5);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }


    /**
     * The id is bound through ? so it needs no quote doubling. When no row matches or the query
     * fails, a new empty KaraokeModel is returned, never null.
     */
    public static KaraokeModel getItem(String id) {
        KaraokeModel item = new KaraokeModel();
        try {

            String sql = "SELECT * FROM TABLE_KARAOKE_HISTORY"
                    + " where Id = ?";

            Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, new String[]{id});

            if (c != null) {

                c.moveToFirst();

                // Breaks after the first pass, so only the first matching row is mapped.
                while (!c.isAfterLast()) {
                    item = (getItem(c));
                    break;
                }

                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return item;
    }

    /**
     * Matches a row whose Title starts with the upper-cased argument or whose Id equals it, and
     * maps the first one returned. kypath must not be null, and only NullPointerException is
     * caught here, so other query errors reach the caller.
     */
    public static KaraokeModel getItemByPath(String kypath) {
        kypath = kypath.replace("'", "''");
        KaraokeModel item = new KaraokeModel();
        try {

            String sql = "SELECT * FROM TABLE_KARAOKE_HISTORY"
                    + " where Title like '" + kypath.toUpperCase() + "%' or Id='" + kypath + "'";

            Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);

            if (c != null)
                c.moveToFirst();

            // This call repositions the cursor again; its result decides whether a row exists to
            // map.
            if (c.moveToFirst()) {
                item = (getItem(c));
            }

            c.close();

        } catch (NullPointerException e) {
            e.printStackTrace();

        }
        return item;
    }

    /**
     * Same query as getFavItems without the Fav = 1 filter, so every history entry whose title
     * contains the term is returned, newest first.
     */
    public static ArrayList<KaraokeModel> getItems(String search) {
        search = search.replace("'", "''");
        ArrayList<KaraokeModel> mListData = new ArrayList<>();
        try {
            String sql = "SELECT * FROM TABLE_KARAOKE_HISTORY"
                    + " where Title"
                    + " like '%" + search.toUpperCase() + "%' "
                    + " order by TIME desc";

            Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);

            if (c != null)
                c.moveToFirst();

            if (c.moveToFirst()) {
                do {
                    mListData.add(getItem(c));
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListData;
    }


    /**
     * Returns the text of the newest message exchanged with the given user in either direction, or
     * an empty string when none remains. The id is an int, so it is concatenated directly.
     */
    static String getLastMessAfterDelete(int to_user_id){
        String message = "";

        try {
            String sql = "SELECT message"
                    + " FROM TABLE_MESSAGE"
                    + " where (to_user_id = " + to_user_id + " or from_user_id = " + to_user_id + " )" +
                    " order by  time desc limit 1";

            Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);

            c.moveToFirst();

            while (!c.isAfterLast()) {

                message = (c.getString(0));

                break;
            }

            c.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Returns one page of the conversation between the current user and to_user_id. Paging counts
     * from the newest message: limit_start 20 and limit_count 20 give the 21st to 40th newest. An
     * empty search adds no filter; a non-empty one matches message text anywhere.
     */
    public static ArrayList<MessageModel> getMessFromUser(int limit_start, int limit_count, String to_user_id, int current_user_id, String search) {

        ArrayList<MessageModel> list = new ArrayList<>();

        try {
            String sql = "SELECT" +
                    " * " +
                    " FROM TABLE_MESSAGE" +
                    " where " + ((!search.equals("")) ? ("message like '%" + search.replace("'", "''") + "%' and ") : "") +
                    " ((from_user_id = " + current_user_id + " and to_user_id = ?)" +
                    " or (from_user_id = ? and to_user_id = " + current_user_id + "))" +
                    " order by time desc" +
                    " limit " + limit_start + "," + limit_count;


            // to_user_id fills both ? placeholders, one for each direction of the conversation.
            Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, new String[]{to_user_id, to_user_id});

            c.moveToFirst();

            while (!c.isAfterLast()) {

                MessageModel item = new MessageModel();
                item.message = c.getString(c.getColumnIndex("message"));
                item.title = c.getString(c.getColumnIndex("title"));
                item.to_user_id = c.getInt(c.getColumnIndex("to_user_id"));
                item.to_user_name = c.getString(c.getColumnIndex("to_user_name"));
                item.to_user_avatar = c.getString(c.getColumnIndex("to_user_avatar"));
                item.from_user_id = c.getInt(c.getColumnIndex("from_user_id"));
                item.from_user_name = c.getString(c.getColumnIndex("from_user_name"));
                item.from_user_avatar = c.getString(c.getColumnIndex("from_user_avatar"));
                item.time = c.getLong(c.getColumnIndex("time"));
                // is_send is stored as an integer where 1 means true; isOwner marks messages sent
                // by the current user.
                item.is_send = c.getInt(c.getColumnIndex("is_send")) == 1;
                item.isOwner = current_user_id == item.from_user_id;

                // Inserting at index 0 reverses the descending query order, so the page comes back
                // oldest first: rows at times 30, 20, 10 become [10, 20, 30].
                list.add(0, item);

                c.moveToNext();
            }

            c.close();



        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Lists conversations newest first, capped at 1000 rows. A non-empty search matches names that
     * start with the term, since the pattern has no leading %.
     */
    public static ArrayList<UserMessageModel> getMessUserList(String search) {
        ArrayList<UserMessageModel> messlist = new ArrayList<>();

        try {

            String sql = "";

            if (!search.equals(""))
                sql = "SELECT * FROM TABLE_USER_MESSAGE"
                        + " where name like '" + search.replace("'", "''") + "%'"
                        + " order by time desc limit 1000";
            else
                sql = "SELECT * FROM TABLE_USER_MESSAGE"
                        + " order by time desc limit 1000";

            Cursor c = GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.rawQuery(sql, null);

            c.moveToFirst();

            while (!c.isAfterLast()) {

                UserMessageModel item = new UserMessageModel();
                item.id = c.getInt(c.getColumnIndex("id"));
                item.name = c.getString(c.getColumnIndex("name"));
                item.avatar = c.getString(c.getColumnIndex("avatar"));
                item.message = c.getString(c.getColumnIndex("message"));
                // This is the same column that count_mess_user_not_read tests to count
                // conversations with unread messages.
                item.mess_not_read_count = c.getInt(c.getColumnIndex("mess_not_read_count"));
                item.time = c.getLong(c.getColumnIndex("time"));

                messlist.add(item);

                c.moveToNext();
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return messlist;
    }
}
