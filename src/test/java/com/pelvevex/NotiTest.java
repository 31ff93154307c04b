package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.activity.UserPostActivity;
import com.pelvevex.activity.UserProfileActivity;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.GlobalUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NotiTest extends AppCase {
    static void comment(JSONObject song, JSONObject from, String text) throws Exception {
        App.post(SongTest.API + "a_song.php?action=insert_comment", MakeParamsHttp.insert_comment(
                new String[]{song.getString("id"), from.getString("id"), text}));
    }

    static void follow(JSONObject from, JSONObject to) throws Exception {
        App.post(SongTest.USER_API + "a_user.php?action=follow_friend", MakeParamsHttp.follow_friend(
                new String[]{from.getString("id"), to.getString("id"), "true"}));
    }

    static Activity openNotifications(Activity main) {
        main.findViewById(R.id.rlActionNoti).performClick();
        return App.next();
    }

    /**
     * Throws ClassCastException unless the row background is a plain ColorDrawable.
     */
    static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.llMain).getBackground()).getColor();
    }

    @Test
    public void notificationsShowTheirBadgeAndLeadToWhatTheyName() throws Exception {
        JSONObject me = SongTest.register("Me");
        JSONObject fan = SongTest.register("Fan" + UUID.randomUUID());
        String title = "Noted " + UUID.randomUUID();
        JSONObject song = SongTest.upload(me, title);
        comment(song, fan, "nice song");
        follow(fan, me);
        // The comment, the follow and this post's comment make three notifications, hence badge
        // "3".
        JSONObject post = SongTest.json(App.post(SongTest.USER_API + "a_post.php?action=insert_user_post",
                MakeParamsHttp.insert_user_post(me.getString("id"), me.getString("id"), "my post", 0, "", "", "")));
        App.post(SongTest.USER_API + "a_post.php?action=insert_user_post_comment", MakeParamsHttp.insert_user_post_comment(
                post.getString("id"), fan.getString("id"), "nice post"));
        SongTest.login(me);
        App.start();
        Activity main = App.next();
        TextView badge = main.findViewById(R.id.tvActionNotiNum);
        App.waitForText(badge, "3");
        Activity notis = openNotifications(main);
        // Opening the list hides the home badge.
        assertEquals(View.GONE, badge.getVisibility());
        RecyclerView list = notis.findViewById(R.id.rvMain);
        App.waitForText(list, "nice post");
        // The host's unread count drops to 0 only after the list loads, so it is polled.
        App.waitFor(() -> App.post(SongTest.USER_API + "a_post.php?action=count_action_noti", "id=" + me.optString("id")).equals("0"));

        View songRow = SongTest.row(list, "nice song");
        // The unread colour is kept, so the post row can be checked to still have it after the
        // song row is read.
        int unread = background(songRow);
        songRow.findViewById(R.id.cvMain).performClick();
        App.waitForText(App.next().findViewById(R.id.tvSongName), title);
        assertEquals(Color.TRANSPARENT, background(songRow));
        assertEquals(unread, background(SongTest.row(list, "nice post")));

        SongTest.row(list, "nice post").findViewById(R.id.cvMain).performClick();
        // The post page gets its post through GlobalUtils.mPostTemp, not an intent extra.
        Intent postPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserPostActivity.class.getName(), postPage.getComponent().getClassName());
        assertEquals(post.getInt("id"), GlobalUtils.mPostTemp.id);
        SongTest.row(list, "Follow").findViewById(R.id.cvMain).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan.getString("id"), profile.getStringExtra("id"));
    }

    @Test
    public void notificationsAreDeletedBySwipeAndReloadedByPullToRefresh() throws Exception {
        JSONObject me = SongTest.register("Me");
        JSONObject fan = SongTest.register("Fan");
        JSONObject song = SongTest.upload(me, "Swiped " + UUID.randomUUID());
        comment(song, fan, "old comment");
        follow(fan, me);
        SongTest.login(me);
        App.start();
        Activity notis = openNotifications(App.next());
        RecyclerView list = notis.findViewById(R.id.rvMain);
        App.waitForText(list, "old comment");
        MessageTest.swipe(list, SongTest.row(list, "Follow"));
        assertNull(App.find(list, "Follow"));
        // The swipe also deletes the follow on the host, not only the row.
        App.waitFor(() -> !SongTest.notis(me).contains("\"follow\""));
        comment(song, fan, "new comment");
        // The refresh listener is private; it is called directly instead of a pull gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(notis.findViewById(R.id.swipeRefreshLayout), "mListener");
        pull.onRefresh();
        App.waitForText(list, "new comment");
        // The reload adds the new comment, keeps the old one and brings no swiped row back.
        assertTrue(App.find(list, "old comment") != null);
        assertNull(App.find(list, "Follow"));
    }
}
