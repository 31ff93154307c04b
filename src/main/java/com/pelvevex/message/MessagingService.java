package com.pelvevex.message;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvevex.data.AddData;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.MessageModel;
import com.pelvevex.util.GlobalUtils;

import org.json.JSONObject;

// Receives the pushes RequestMessage sends to the topic "user<id>": a private message is kept in the local
// tables (unread in its conversation) and handed to the open screen as SEND_MESSAGE.
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!"message".equals(remoteMessage.getData().get("type"))) {
            return;
        }
        String json = new JSONObject(remoteMessage.getData()).toString();
        MessageModel mess = ParseJsonHttp.parse_message_Json(json);
        GlobalUtils.initData(getApplicationContext());
        AddData.insertMessage(mess);
        AddData.insertUserMessage(mess, false, true);
        InterfaceUtils.sendEvent("SEND_MESSAGE", json);
    }
}
