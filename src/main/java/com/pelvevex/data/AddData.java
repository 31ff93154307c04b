/*
 * Writes app data into local database tables through the shared mLocalDatabase handle on
 * GlobalUtils. The data covers karaoke history, action notifications, cached song and karaoke
 * lists, chat messages and one summary row per conversation partner. Most inserts first ask
 * CheckData whether the row exists, so repeated calls do not add duplicates; an existing history
 * row gets its time refreshed instead. Most methods catch and print exceptions so a failed write
 * does not reach the caller; addKaraoke, updateFav and updateTime do not.
 */
package com.pelvevex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.pelvevex.model.ActionNotiModel;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.MessageModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserMessageModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;

import java.util.ArrayList;

public class AddData {
    /**
     * Records a played karaoke item in history, or moves an existing one to now by updating its
     * TIME; fav is written only on first insert.
     */
    public static void addKaraoke(KaraokeModel item, int fav) {
        // Null fields become "" before the existence check and the insert. An empty mID then makes
        // updateTime and updateFav match rows by Title instead of Id.
        if (item.mID == null) {
            item.mID = "";
        }
        if (item.mViewCount == null) {
            item.mViewCount = "";
        }
        if (item.mImage == null) {
            item.mImage = "";
        }
        if (!CheckData.isItemExist(item.mTitle, item.mID)) {
            ContentValues values = new ContentValues();
            values.put("Id", item.mID);
            values.put("Title", item.mTitle);
            values.put("Thump", item.mImage);
            values.put("ViewCount", item.mViewCount);
            values.put("Fav", fav);
            values.put("TIME", System.currentTimeMillis());
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.insert("TABLE_KARAOKE_HISTORY",
                    null, values);
            values.clear();
        } else {
            // Example: an item with a null mID that is already stored becomes updateTime("",
            // title), which touches every row with that title.
            updateTime(item.mID, item.mTitle);
        }

    }
    public static void insertActionInfo(ActionNotiModel actionNotiInfo) {
        // A notification whose id is already stored is skipped entirely; its is_read and other
        // fields are not updated.
        if (!CheckData.isIdExist(actionNotiInfo.id, "TABLE_ACTION_NOTI")) {
            try {
                ContentValues values = new ContentValues();
                values.put("content", actionNotiInfo.content);
                values.put("from_user_avatar", actionNotiInfo.from_user_avatar);
                values.put("from_user_name", actionNotiInfo.from_user_name);
                values.put("id", actionNotiInfo.id);
                values.put("id_main_post", actionNotiInfo.id_main_post);
                values.put("id_noti_from_user", actionNotiInfo.id_noti_from_user);
                values.put("id_noti_to_user", actionNotiInfo.id_noti_to_user);
                values.put("is_read", actionNotiInfo.is_read);
                values.put("post_image", actionNotiInfo.post_image);
                values.put("post_title", actionNotiInfo.post_title);
                values.put("post_type", actionNotiInfo.post_type);
                values.put("time", actionNotiInfo.time);
                GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.insert("TABLE_ACTION_NOTI",
                        null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each row stores the filter values passed in (country key, time sort, top sort, search,
     * type), the same values given to CheckData.isHistoryItemExist. Types other than those listed
     * write nothing.
     */
    private static void insertHistoryItem(HomeModel item, String countryKey,
                                          String time, String sortTop, String search,
                                          int type) {
        ContentValues values = new ContentValues();
        // Song list types go to the song cache, type 3 to the karaoke cache
        if (type == 4
                || type == 6
                || type == 7
                || type == 500
                || type == 700) {

            // mSong and mUser are dereferenced without checks. A throw here is caught per item in
            // insertHistoryItems, so the rest of the list is still written.
            SongModel userSong = item.mUserSong;
            if (userSong != null) {
                values.put("id", userSong.mID);
                values.put("country", userSong.mCountry);
                values.put("count_comment", userSong.mCountComment);
                values.put("count_dislike", userSong.mCountDislike);
                values.put("count_download", userSong.mCountDownload);
                values.put("count_like", userSong.mCountLike);
                values.put("count_view", userSong.mCountView);
                values.put("id_karaoke", userSong.mSong.mID);
                values.put("id_user", userSong.mUser.id);
                values.put("link", userSong.mLink);
                values.put("name", userSong.mPostTitle);
                values.put("state", userSong.mState);
                values.put("time", userSong.mTime);
                values.put("total_song", userSong.mUser.total_songs);
                values.put("total_view", userSong.mUser.total_views);
                values.put("u_image", userSong.mUser.avatar);
                values.put("u_name", userSong.mUser.name);
                values.put("u_description", userSong.mUser.description);
                values.put("yt_image", userSong.mSong.mImage);
                values.put("yt_name", userSong.mSong.mTitle);
                values.put("key_country", countryKey);
                values.put("search", search);
                values.put("sort_time", time);
                values.put("sort_types", sortTop);
                values.put("type", type);
                // Only the first comment is flattened into the row; any later comments are not
                // stored.
                if (userSong.mComment != null && userSong.mComment.size() > 0) {
                    values.put("content", userSong.mComment.get(0).mContent);
                    values.put("id_comment", userSong.mComment.get(0).mID);
                    values.put("comment_user_ava", userSong.mComment.get(0).mUsetAva);
                    values.put("comment_user_name", userSong.mComment.get(0).mUserName);
                    values.put("comment_user_id", userSong.mComment.get(0).mIDUser);
                    values.put("comment_count_likes", userSong.mComment.get(0).mCommentCountLikes);
                }
                GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.insert("TABLE_SONG_TEMP",
                        null, values);
            }
        } else if (type == 3) {
            // Karaoke rows store no sort_types column, unlike song rows.
            KaraokeModel karaoke = item.mKaraoke;
            if (karaoke != null) {
                values.put("id", karaoke.mID);
                values.put("country", karaoke.mCountry);
                values.put("name", karaoke.mTitle);
                values.put("yt_image", karaoke.mImage);
                values.put("count_view", karaoke.mViewCount);
                values.put("key_country", countryKey);
                values.put("search", search);
                values.put("sort_time", time);
                values.put("type", type);
                GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.insert("TABLE_KARAOKE_TEMP",
                        null, values);
            }
        }
    }

    /**
     * Caches a fetched list for later display. On API level N it returns without writing, as it
     * does for a null context or an empty list.
     */
    public static void insertHistoryItems(Context context, ArrayList<HomeModel> arr, String search, int type) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || context == null || arr == null || arr.size() == 0) {
            return;
        }
        // The time-sort preference is kept per list type; for example, type 3 reads the key
        // "TIME3".
        String time = Utils.getStringPref(context, "TIME" + type);
        String countryKey = Utils.getStringPref(context, "COUNTRY");
        String sortTop = Utils.getStringPref(context, "SORT_TOP");

        for (HomeModel item : arr) {
            try {
                // The existence check runs before the mType test, so items of type 200 are still
                // looked up but never inserted.
                if (!CheckData.isHistoryItemExist(item, countryKey,
                        time, sortTop, search, type) && item.mType != 200) {
                    insertHistoryItem(item, countryKey, time,
                            sortTop, search, type);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends a message with no duplicate check. Rows are later matched by time in updateMessage,
     * so time serves as the message key.
     */
    public static void insertMessage(MessageModel mess) {
            try {
                ContentValues values = new ContentValues();
                values.put("message", mess.message);
                values.put("title", mess.title);
                values.put("to_user_id", mess.to_user_id);
                values.put("to_user_name", mess.to_user_name);
                values.put("to_user_avatar", mess.to_user_avatar);
                values.put("from_user_id", mess.from_user_id);
                values.put("from_user_name", mess.from_user_name);
                values.put("from_user_avatar", mess.from_user_avatar);
                values.put("is_send", mess.is_send ? 1 : 0);
                values.put("time", mess.time);
                GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.insert("TABLE_MESSAGE",
                        null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Keeps one conversation row per partner: isToUser picks the recipient as the partner
     * (outgoing), otherwise the sender (incoming).
     */
    public static void insertUserMessage(MessageModel mess, boolean isToUser, boolean isAddNotSeen) {
        try {
            UserMessageModel item = new UserMessageModel();
            item.message = mess.message;
            item.time = mess.time;
            if (isToUser) {
                item.id = mess.to_user_id;
                item.name = mess.to_user_name;
                item.avatar = mess.to_user_avatar;
            } else {
                item.id = mess.from_user_id;
                item.name = mess.from_user_name;
                item.avatar = mess.from_user_avatar;
            }
            ContentValues values = new ContentValues();
            // A new partner starts with an unread count of 0. For an existing partner only the
            // last message and time change; name and avatar stay as first stored.
            if (!CheckData.isIdExist(item.id, "TABLE_USER_MESSAGE")) {
                values.put("id", item.id);
                values.put("name", item.name);
                values.put("avatar", item.avatar);
                values.put("message", item.message);
                values.put("mess_not_read_count", 0);
                values.put("time", item.time);
                GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.insert("TABLE_USER_MESSAGE", null, values);
            } else {
                values.put("message", item.message);
                values.put("time", item.time);
                GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.update("TABLE_USER_MESSAGE", values, "id=?",
                        new String[]{String.valueOf(item.id)});
            }
            // Example: a first incoming message with isAddNotSeen inserts the row at 0, and this
            // step raises it to 1.
            if (isAddNotSeen) {
                try {
                    String update = "UPDATE TABLE_USER_MESSAGE SET mess_not_read_count = mess_not_read_count+1 where id=?";
                    Cursor cursor = GlobalUtils.getInstance().mDatabase.getInstance().
                            mLocalDatabase.rawQuery(update, new String[]{String.valueOf(item.id)});
                    // rawQuery does not run the statement until its cursor is accessed, so
                    // moveToFirst is what applies the increment.
                    cursor.moveToFirst();
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the favourite flag on all history rows matching the id, or the title when the id is "".
     * Single quotes are doubled, so a title of Don't becomes 'Don''t' in the clause.
     */
    public static void updateFav(String id, String title, int fav) {
        ContentValues values = new ContentValues();
        values.put("Fav", fav);
        if (id.equals("")) {
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.update("TABLE_KARAOKE_HISTORY",
                    values, "Title='" + title.replace("'", "''") + "'", null);
        } else {
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.update("TABLE_KARAOKE_HISTORY",
                    values, "Id='" + id.replace("'", "''") + "'", null);
        }

    }

    /**
     * Concatenates the numeric id into the where clause; only the message text changes, not the
     * time or unread count.
     */
    static void updateLastMessageUser(int toUser, String message) {
        try {
            ContentValues values = new ContentValues();
            values.put("message", message);
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.update("TABLE_USER_MESSAGE",
                    values, "id=" + toUser, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Marks the message whose time equals times as sent. Any non-zero isSend is stored as 1; for
     * example, 5 becomes 1.
     */
    public static void updateMessage(long times, long isSend) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_send", isSend == 0 ? 0L : 1L);
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.update("TABLE_MESSAGE",
                    values, "time='" + times + "'", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the unread badge count for one partner, leaving the message and time as they are.
     */
    public static void updateSeenMessageUser(String id) {
        try {
            ContentValues values = new ContentValues();
            values.put("mess_not_read_count", 0);
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.update("TABLE_USER_MESSAGE",
                    values, "id=?", new String[]{id});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same id-or-title matching and quote doubling as updateFav, so an item stored
     * without an id is found by its title.
     */
    private static void updateTime(String id, String title) {
        ContentValues values = new ContentValues();
        values.put("TIME", System.currentTimeMillis());
        if (id.equals("")) {
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.update("TABLE_KARAOKE_HISTORY",
                    values, "Title='" + title.replace("'", "''") + "'", null);
        } else {
            GlobalUtils.getInstance().mDatabase.getInstance().mLocalDatabase.update("TABLE_KARAOKE_HISTORY",
                    values, "Id='" + id.replace("'", "''") + "'", null);
        }
    }

}
