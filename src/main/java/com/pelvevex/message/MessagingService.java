/*
 * Parses each FCM data push into a MessageModel and acts on its "type" value. Both comment types
 * raise one notification, whose tap intent comes from ReplaceToUtils.actionNotiIntent for the
 * stored user's id. A "message" push is also written through AddData and passed on as raw JSON
 * through InterfaceUtils, and tapping it opens a conversation with the sender.
 * GlobalUtils.sBlockNoti is shared with the rest of the app and holds back a single message
 * notification.
 */
package com.pelvevex.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvevex.data.AddData;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.MessageModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import org.json.JSONObject;

// Receives the pushes RequestMessage sends to the topic "user<id>": a private message is kept in the local
// tables (unread in its conversation), handed to the open screen as SEND_MESSAGE and shown as a notification
// unless its conversation is open; a comment on the user's post or song is shown as a notification.
public class MessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "message";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // When the push has no "type" key this is null, no branch below matches, and the push is
        // dropped after parsing.
        String type = remoteMessage.getData().get("type");
        // The whole data map becomes one JSON string. It is used for parsing and again as the
        // SEND_MESSAGE payload, so listeners get the same keys that RequestMessage.send wrote.
        String json = new JSONObject(remoteMessage.getData()).toString();
        MessageModel mess = ParseJsonHttp.parse_message_Json(json);
        if ("add_post_comment".equals(type) || "comment_song".equals(type)) {
            // The receiving user's id comes from the preference afggfhgfhtytrtrnh, parsed by
            // ParseJsonHttp.parseUser.
            String id = ParseJsonHttp.parseUser(Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh")).id;
            showNotification(mess, ReplaceToUtils.actionNotiIntent(getApplicationContext(), id));
        }
        // Comment pushes stop here after their notification, and so does any other type except
        // "message".
        if (!"message".equals(type)) {
            return;
        }
        // Opens the database before AddData writes, because a push can start this service when no
        // screen has done it yet.
        GlobalUtils.initData(getApplicationContext());
        AddData.insertMessage(mess);
        AddData.insertUserMessage(mess, false, true);
        InterfaceUtils.sendEvent("SEND_MESSAGE", json);
        if (!GlobalUtils.sBlockNoti) {
            showNotification(mess, ReplaceToUtils.messageIntent(getApplicationContext(), mess.from_user_id,
                    mess.from_user_avatar, mess.from_user_name));
        }
        // The flag is cleared after every message push, so setting it holds back exactly one
        // notification.
        GlobalUtils.sBlockNoti = false;
    }

    private void showNotification(MessageModel mess, Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one with the same id again on later calls
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.message),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        // The cast keeps the low 32 bits of the millisecond time. That value is both the
        // notification id and the PendingIntent request code, so pushes with equal times replace
        // each other while different times stack.
        int id = (int) mess.time;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_main_mic)
                .setContentTitle(TextUtils.isEmpty(mess.title) ? mess.from_user_name : mess.title)
                .setContentText(mess.message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(id, builder.build());
    }
}
