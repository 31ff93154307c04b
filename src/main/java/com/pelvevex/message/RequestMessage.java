/*
 * Turns a private message or a comment into an FCM data push addressed to the receiving user's
 * topic. The comment senders fill a MessageModel and stamp it with the current time. They pass it
 * to send along with the id of the commented post or song. send flattens the model into the data
 * keys that MessagingService reads back, then posts the body through a TaskHttp kept in
 * GlobalUtils. Comments on one's own post or song send nothing.
 */
package com.pelvevex.message;

import android.content.Context;

import com.pelvevex.http.TaskHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.MessageModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.model.UserPostCommentModel;
import com.pelvevex.model.UserPostModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMessage {
    public static final String SERVER_KEY = "YOUR_FCM_SERVER_KEY";
    private static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";

    /**
     * The caller must have set type, the ids and time, because send reads them as they are;
     * id_main_post is "0" here.
     */
    public static void sendNotification(MessageModel mess) {
        send(mess, "0");
    }

    public static void sendNotiFromCommentPost(Context context, UserPostModel post, UserPostCommentModel comment) {
        // Both ids are ints, so a user commenting on their own post gets no push.
        if (post.id_user == comment.user_id) return;
        MessageModel mess = new MessageModel();
        mess.type = "add_post_comment";
        mess.title = comment.user_name + " - " + context.getString(R.string.comments);
        mess.message = comment.content;
        mess.from_user_id = comment.user_id;
        mess.from_user_name = comment.user_name;
        mess.from_user_avatar = comment.user_avatar;
        mess.to_user_id = post.id_user;
        mess.to_user_name = post.user_post_name;
        mess.to_user_avatar = post.user_post_avatar;
        mess.time = System.currentTimeMillis();
        // The post id becomes a String, e.g. 17 gives "17".
        send(mess, post.id + "");
    }

    public static void sendNotiFromCommentSong(Context context, SongModel song, UserModel user) {
        // Song ids are Strings compared with equals; a song without an owner, or whose owner has
        // no id, sends nothing.
        if (song.mUser == null || song.mUser.id == null || song.mUser.id.equals(user.id)) return;
        MessageModel mess = new MessageModel();
        mess.type = "comment_song";
        mess.title = user.name + " - " + context.getString(R.string.comments);
        // No comment text reaches this method, so the pushed text is the song's title.
        mess.message = song.mTitle;
        mess.from_user_id = Utils.getNum(user.id);
        mess.from_user_name = user.name;
        mess.from_user_avatar = user.avatar;
        mess.to_user_id = Utils.getNum(song.mUser.id);
        mess.to_user_name = song.mUser.name;
        mess.to_user_avatar = song.mUser.avatar;
        mess.time = System.currentTimeMillis();
        // mID goes out unchanged; if it is null, JSONObject.put leaves id_main_post out.
        send(mess, song.mID);
    }

    private static void send(MessageModel mess, String mainId) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", mess.type);
            // JSONObject.put with a null value removes the key, so text() keeps every string key
            // present, empty at worst.
            data.put("title", text(mess.title));
            data.put("message", text(mess.message));
            data.put("from_user_id", mess.from_user_id);
            data.put("from_user_name", text(mess.from_user_name));
            data.put("from_user_avatar", text(mess.from_user_avatar));
            data.put("to_user_id", mess.to_user_id);
            data.put("to_user_name", text(mess.to_user_name));
            data.put("to_user_avatar", text(mess.to_user_avatar));
            data.put("time", mess.time);
            data.put("id_main_post", mainId);
            JSONObject body = new JSONObject();
            // For example, to_user_id 42 gives "/topics/user42"; only devices subscribed to that
            // topic receive the push.
            body.put("to", "/topics/user" + mess.to_user_id);
            body.put("data", data);
            // Each send creates a new task and replaces the one held in GlobalUtils; its first
            // argument is FCM_URL followed by the message time.
            GlobalUtils.getInstance().mTaskHttp = new TaskHttp(FCM_URL + mess.time, "POST", FCM_URL, body.toString());
            GlobalUtils.getInstance().mTaskHttp.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
