package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvevex.activity.ActionNotiActivity;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.karaokefull.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.KaraokeServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessageTest extends AppCase {
    /**
     * The search runs on the keyboard's done action, so setting the text alone is not enough;
     * idling lets the results land before the caller reads the list.
     */
    static void search(Activity activity, int box, String text) {
        EditText search = activity.findViewById(box);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        App.idle();
    }

    // the home screen's conversation list, searched for a user who is then opened
    static Activity openConversation(Activity main, String name) {
        main.findViewById(R.id.rlMessage).performClick();
        Activity list = App.next();
        search(list, R.id.svMain, name);
        // Results come back later, so the row is waited for before it is clicked.
        App.waitForText(list.findViewById(R.id.rvMain), name);
        SongTest.row(list.findViewById(R.id.rvMain), name).performClick();
        return App.next();
    }

    /**
     * Does not wait for the send; each caller waits for whatever result it checks.
     */
    static void type(Activity conversation, String text) {
        ((EditText) conversation.findViewById(R.id.etComment)).setText(text);
        conversation.findViewById(R.id.imgDone).performClick();
    }

    // a swipe on a list row, as the list's ItemTouchHelper reports it
    static void swipe(RecyclerView list, View row) {
        // ItemTouchHelper attaches itself to the list as an item decoration, so it is found among
        // them; every helper found gets the swipe.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback is only held in a private field, so it is read reflectively and
                // told of a left swipe directly, with no touch gesture.
                ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
                callback.onSwiped(list.getChildViewHolder(row), ItemTouchHelper.LEFT);
            }
        }
        App.idle();
    }

    // the host's part: the last push sent to a user, delivered to the service the manifest registers for FCM
    static void deliver(JSONObject to) throws Exception {
        // Pushes are kept per topic "user<id>", the topic sendFrom addresses; the last one is
        // taken, and an empty list throws.
        List<String> pushes = KaraokeServer.pushes("user" + to.getString("id"));
        JSONObject data = new JSONObject(pushes.get(pushes.size() - 1));
        // RemoteMessage takes string values only, so numbers such as "time" and the ids are turned
        // into strings.
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, data.getString(key));
        }
        // The service is looked up by its MESSAGING_EVENT filter instead of by class; get(0)
        // throws if the manifest registers none.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String service = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        ((FirebaseMessagingService) Robolectric.setupService(Class.forName(service).asSubclass(Service.class))).onMessageReceived(new RemoteMessage(map));
        App.idle();
    }

    // another user's phone sends a push through FCM
    static void sendFrom(JSONObject from, JSONObject to, String type, String text) throws Exception {
        // Title and avatars are left empty; "time" is in epoch milliseconds.
        JSONObject data = new JSONObject().put("type", type).put("title", "").put("message", text)
                .put("from_user_id", from.getInt("id")).put("from_user_name", from.getString("name")).put("from_user_avatar", "")
                .put("to_user_id", to.getInt("id")).put("to_user_name", to.getString("name")).put("to_user_avatar", "")
                .put("time", System.currentTimeMillis());
        JSONObject body = new JSONObject().put("to", "/topics/user" + to.getInt("id")).put("data", data);
        // get() blocks until the request is done, so the push is stored before deliver reads it.
        new TaskHttp("NONE", "POST", "https://fcm.googleapis.com/fcm/send", body.toString()).execute().get();
    }

    @Test
    public void sentMessageGoesThroughFcmAndIsArchivedAndAFailedOneIsResent() throws Exception {
        // The random suffix keeps the searched name matching only this user.
        String name = "Friend" + UUID.randomUUID();
        String topic = "user" + SongTest.register(name).getString("id");
        SongTest.login(SongTest.register("Me"));
        App.refuseCleartext("a_user.php");
        App.start();
        Activity conversation = openConversation(App.next(), name);
        type(conversation, "hello friend");
        // The message is archived as a row in "messages" before its push is checked.
        App.waitFor(() -> SongTest.rows("messages").contains("message=hello friend"));
        assertTrue(KaraokeServer.pushes(topic).get(0).contains("hello friend"));
        // FCM can't be reached for a while
        App.refuse(uri -> uri.getHost().equals("fcm.googleapis.com"));
        RecyclerView list = conversation.findViewById(R.id.rvMain);
        // The finally lifts the refusal even if the wait fails, so the resend below reaches FCM.
        try {
            type(conversation, "are you there");
            App.waitFor(() -> SongTest.row(list, "are you there").findViewById(R.id.imgResend).getVisibility() == View.VISIBLE);
        } finally {
            App.refuse(uri -> false);
        }
        SongTest.row(list, "are you there").findViewById(R.id.imgResend).performClick();
        App.waitFor(() -> SongTest.rows("messages").contains("message=are you there"));
        // Index 1: the failed send never reached the host, so the resend is the second push on the
        // topic.
        assertTrue(KaraokeServer.pushes(topic).get(1).contains("are you there"));
        assertEquals(View.GONE, SongTest.row(list, "are you there").findViewById(R.id.imgResend).getVisibility());
    }

    @Test
    public void messagesAndConversationsAreSearchedAndDeletedBySwipe() throws Exception {
        String name = "Pal" + UUID.randomUUID();
        SongTest.register(name);
        SongTest.login(SongTest.register("Me"));
        App.start();
        Activity main = App.next();
        Activity conversation = openConversation(main, name);
        for (String text : new String[]{"apple pie", "banana split", "cherry tart"}) {
            type(conversation, text);
        }
        RecyclerView messages = conversation.findViewById(R.id.rvMain);
        // Waiting for the last message means all three rows are shown.
        App.waitForText(messages, "cherry tart");
        swipe(messages, SongTest.row(messages, "apple pie"));
        assertNull(App.find(messages, "apple pie"));
        conversation.findViewById(R.id.imgSearch).performClick();
        search(conversation, R.id.etSearch, "banana");
        assertNull(App.find(messages, "cherry tart"));
        assertTrue(App.find(messages, "banana split") != null);
        conversation.onBackPressed();
        conversation.onBackPressed();
        main.findViewById(R.id.rlMessage).performClick();
        Activity list = App.next();
        RecyclerView conversations = list.findViewById(R.id.rvMain);
        App.waitForText(conversations, "cherry tart");
        // A fresh UUID matches no user, so the row must leave the list.
        search(list, R.id.svMain, UUID.randomUUID().toString());
        App.waitFor(() -> App.find(conversations, name) == null);
        // The first 8 characters are "Pal" plus 5 from the UUID, enough to find the user again.
        search(list, R.id.svMain, name.substring(0, 8));
        App.waitForText(conversations, "cherry tart");
        swipe(conversations, SongTest.row(conversations, name));
        // The empty search shows every conversation, so the swiped one must be gone for good.
        search(list, R.id.svMain, "");
        assertNull(App.find(conversations, name));
    }

    @Test
    public void receivedMessageIsUnreadInTheListAndAppearsInTheOpenConversation() throws Exception {
        JSONObject friend = SongTest.register("Friend" + UUID.randomUUID());
        JSONObject me = SongTest.register("Me");
        SongTest.login(me);
        App.start();
        App.next().findViewById(R.id.rlMessage).performClick();
        RecyclerView conversations = App.next().findViewById(R.id.rvMain);
        // A "comment_song" push must not make a conversation row.
        sendFrom(friend, me, "comment_song", "a comment, not a message");
        deliver(me);
        assertEquals(0, conversations.getChildCount());
        sendFrom(friend, me, "message", "first news");
        deliver(me);
        View row = SongTest.row(conversations, friend.getString("name"));
        // "+1 - " before the time marks one unread message.
        assertTrue(((TextView) row.findViewById(R.id.tvTime)).getText().toString().startsWith("+1 - "));
        row.performClick();
        RecyclerView messages = App.next().findViewById(R.id.rvMain);
        assertTrue(App.find(messages, "first news") != null);
        sendFrom(friend, me, "message", "second news");
        deliver(me);
        assertTrue(App.find(messages, "second news") != null);
    }

    @Test
    public void pushesPostANotificationUnlessTheirConversationIsOpenAndHomeCountsTheUnreadMessage() throws Exception {
        JSONObject friend = SongTest.register("Friend" + UUID.randomUUID());
        JSONObject me = SongTest.register("Me");
        SongTest.login(me);
        App.start();
        Activity main = App.next();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        sendFrom(friend, me, "message", "see you soon");
        deliver(me);
        assertEquals(1, notifications.size());
        assertEquals("see you soon", shadowOf(notifications.getAllNotifications().get(0)).getContentText());
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(friend.getInt("id"), tap.getIntExtra("to_user_id", 0));
        TextView badge = main.findViewById(R.id.tvMessage);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Clears the first notification so the counts below start at 0.
        manager.cancelAll();
        openConversation(main, friend.getString("name"));
        // Delivers "see you soon" again while its conversation is open: no notification may
        // follow.
        deliver(me);
        assertEquals(0, notifications.size());
        // Any other push type still notifies with the conversation open, and its tap leads to
        // ActionNotiActivity with my id.
        sendFrom(friend, me, "comment_song", "a comment on my song");
        deliver(me);
        assertEquals(1, notifications.size());
        tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ActionNotiActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(me.getString("id"), tap.getStringExtra("id"));
    }
}
