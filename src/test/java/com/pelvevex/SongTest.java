/*
 * End-to-end Robolectric tests of the song screen, run against the backend that App.post and
 * App.upload reach. The static helpers register users, upload songs and read back song, comment
 * and notification JSON. Each test builds its data through those helpers, stores a login before
 * App.start, and then opens a song through its share link. It taps views, waits for text on screen
 * or for backend state, and sometimes reads the backend's tables directly through a static field
 * of KaraokeServer.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.activity.SplashActivity;
import com.pelvevex.activity.YoutubeUserSongActivity;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import server.KaraokeServer;

// a tall screen, so that a list lays out all its rows
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SongTest extends AppCase {
    static final String API = "http://api.example/karaoke/api/";
    /**
     * Follow checks and notifications go through this host, while registration, songs and comments
     * use API.
     */
    static final String USER_API = "http://karaoke-api.example/karaoke/api/";

    /**
     * Turns the checked JSONException into an unchecked one, so callers such as song() need no
     * throws clause; the message carries the raw body the backend returned.
     */
    static JSONObject json(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new IllegalStateException(body, e);
        }
    }

    static JSONArray array(String body) {
        try {
            return new JSONArray(body);
        } catch (JSONException e) {
            throw new IllegalStateException(body, e);
        }
    }

    // a new account on the backend; returns its user JSON
    static JSONObject register(String name) {
        // The random e-mail keeps each account distinct, because tests reuse display names such as
        // "Singer".
        return json(App.post(API + "a_user.php?action=register", MakeParamsHttp.makeRegisterJson(
                new String[]{UUID.randomUUID() + "@mail.example", "pass", "normal", name})));
    }

    // the app starts logged in as this user
    static void login(JSONObject user) {
        // Stores the whole user JSON under the preference key as it stands; tests call this before
        // App.start.
        Utils.setStringPref(RuntimeEnvironment.getApplication(), "afggfhgfhtytrtrnh", user.toString());
    }

    // a song the user uploads, sent as the app's upload sends it; returns the song's JSON
    static JSONObject upload(JSONObject user, String title) throws Exception {
        File file = File.createTempFile("song", ".mp3");
        Files.write(file.toPath(), new byte[1024]);
        String id = user.getString("id");
        // The backend's reply to a successful upload is "done". The second parameter comes from
        // the title's hashCode, so the UUID in each title keeps it distinct between tests.
        assertEquals("done", App.upload(API + "a_song.php?action=upload", MakeParamsHttp.upload_song(
                new String[]{id, "yt" + title.hashCode(), title, "https://i.ytimg.com/vi/x/default.jpg", "", ""}), file.getPath()));
        // Lists the uploader's songs from page "0" and takes element 0. Every caller that uses the
        // result has uploaded only one song for that user, so that element is the song just sent.
        return array(App.post(API + "a_song.php?action=get_song_by_user", MakeParamsHttp.my_upload(new String[]{id, "0", id}))).getJSONObject(0);
    }

    static JSONObject song(String id) {
        return json(App.post(API + "a_song.php?action=get_song_by_id", MakeParamsHttp.make_id(new String[]{id})));
    }

    // newest first
    static JSONArray comments(String songId) {
        // Page "0" with the "NEW" sort.
        return array(App.post(API + "a_song.php?action=get_comment_by_song", MakeParamsHttp.get_comment_by_song(new String[]{"0", songId, "NEW"})));
    }

    static String notis(JSONObject user) {
        // Returned as raw text, because callers only look for substrings such as "count_like" in
        // it.
        return App.post(USER_API + "a_post.php?action=get_action_noti", MakeParamsHttp.my_upload(new String[]{user.optString("id"), "0", ""}));
    }

    // a backend table that no endpoint reads back (reports, archived messages)
    static String rows(String table) {
        // Holds the class monitor while reading the map, so the read does not overlap code that
        // synchronizes on the same class.
        synchronized (KaraokeServer.class) {
            Map<String, Object> tables = ReflectionHelpers.getStaticField(KaraokeServer.class, "sTables");
            // A missing table becomes the text "null", so a contains() check on it is false rather
            // than throwing.
            return String.valueOf(tables.get(table));
        }
    }

    static Activity openLink(String songId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/home?song=" + songId));
        // Asks the package manager which activity handles the share URL and takes the first match;
        // if nothing matches, get(0) throws.
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo;
        // Setting the component makes the intent explicit, so App.open starts that activity
        // directly.
        return App.open(intent.setClassName(info.packageName, info.name));
    }

    // the list row that shows a text
    static View row(ViewGroup list, String text) {
        // Only direct children are scanned. A list has only its laid-out rows as children, which
        // is why the class asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (App.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void songOpensFromTheSingersSongsTabAndGoesOnToTheNextSong() throws Exception {
        JSONObject singer = register("Singer");
        String first = "First " + UUID.randomUUID();
        String second = "Second " + UUID.randomUUID();
        upload(singer, first);
        upload(singer, second);
        login(register("Listener"));
        App.start();
        RecyclerView list = (RecyclerView) HomeTest.tab(App.next(), 4);
        // Waiting for the first title means the list has loaded before the second song's row is
        // clicked.
        App.waitForText(list, first);
        row(list, second).performClick();
        Activity song = App.next();
        App.waitForText(song.findViewById(R.id.tvSongName), second);
        App.waitForText(song.findViewById(R.id.lvMain), "Singer");
        // Starting from the second song, the next-song card leads to the first one.
        song.findViewById(R.id.cvNextSongImage).performClick();
        App.waitForText(App.next().findViewById(R.id.tvSongName), first);
    }

    @Test
    public void songOpensFromItsShareLinkAndABadLinkGoesBackToTheStart() throws Exception {
        String title = "Linked " + UUID.randomUUID();
        JSONObject song = upload(register("Singer"), title);
        App.start();
        Activity activity = openLink(song.getString("id"));
        App.waitForText(activity.findViewById(R.id.tvSongName), title);
        // The song is deleted, so opening its link again takes the removed-post path.
        App.post(API + "a_song.php?action=delete", MakeParamsHttp.make_id(new String[]{song.getString("id")}));
        // Two failing links: the deleted song's id, which gives "may be removed", and the
        // malformed id "x", which gives "cannot create link".
        String[][] links = {{song.getString("id"), activity.getString(R.string.this_post_may_be_removed)},
                {"x", activity.getString(R.string.cannot_create_link)}};
        for (String[] link : links) {
            // Clears earlier starts, so the peek below only sees what this link caused.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            openLink(link[0]);
            App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals(SplashActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            assertEquals(link[1], ShadowToast.getTextOfLatestToast());
        }
        // back before the song's answer comes leaves the screen
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Activity waiting = openLink(song.getString("id"));
        waiting.onBackPressed();
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void listeningCountsAViewAfterAMinuteInSyncWithTheVideo() throws Exception {
        JSONObject song = upload(register("Singer"), "Heard " + UUID.randomUUID());
        String id = song.getString("id");
        // Registers a 180000 ms media file at the song's URL, so the shadow player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://songs.example/karaoke/song/" + song.getString("link")),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        App.start();
        Activity activity = openLink(id);
        App.waitForText(activity.findViewById(R.id.tvSongName), "Heard");
        // Two sessions of 30 and 61 seconds. Only the second passes a minute, so the expected
        // count_view below is 1, not 2.
        for (int seconds : new int[]{30, 61}) {
            activity.findViewById(R.id.flYoutubeInfo).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<YoutubeUserSongActivity> player = Robolectric.buildActivity(YoutubeUserSongActivity.class, intent).setup();
            App.advance(seconds * 1000L);
            ReflectionHelpers.setField(player.get(), "countViewTime", seconds);  // what the screen's timer, on real time, counted
            MediaPlayer voice = ReflectionHelpers.getField(player.get(), "mp");
            assertTrue(voice.isPlaying());
            // The voice track's position must be within 1000 ms of the advanced clock, e.g. 61000
            // ± 1000 on the second pass.
            assertEquals(seconds * 1000, voice.getCurrentPosition(), 1000);
            player.pause().stop().destroy();
        }
        // requests run one after another: once the last is done, the count is final
        App.waitFor(() -> GlobalUtils.getInstance().mTaskHttp.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, song(id).getInt("count_view"));
    }

    @Test
    public void headerButtonsLikeDislikeFavouriteFollowShareAndReport() throws Exception {
        JSONObject singer = register("Singer");
        JSONObject fan = register("Fan");
        JSONObject song = upload(singer, "Liked " + UUID.randomUUID());
        String id = song.getString("id");
        login(fan);
        App.start();
        Activity activity = openLink(id);
        App.waitForText(activity.findViewById(R.id.tvSongName), "Liked");
        for (int button : new int[]{R.id.btnLike, R.id.btnDisLike, R.id.btnFav, R.id.btnFollow}) {
            activity.findViewById(button).performClick();
        }
        // Like and dislike are both tapped once, and the backend counts each of them, so both
        // totals reach 1.
        App.waitFor(() -> song(id).optInt("count_like") == 1 && song(id).optInt("count_dislike") == 1);
        // The singer's notifications must carry a marker for each of the like, dislike, favourite
        // and follow actions.
        App.waitFor(() -> notis(singer).contains("count_like") && notis(singer).contains("count_dislike")
                && notis(singer).contains("like_user") && notis(singer).contains("\"follow\""));
        // The favourite is checked in the app's local database, not on the backend.
        assertTrue(GlobalUtils.getInstance().mDatabase.isSongLikeExist(singer.getString("id"), "FAV_USER"));
        assertEquals("1", App.post(USER_API + "a_user.php?action=is_follow_user", MakeParamsHttp.is_follow_user(
                new String[]{fan.getString("id"), singer.getString("id")})));
        assertEquals(activity.getString(R.string.unfollow), ((Button) activity.findViewById(R.id.btnFollow)).getText().toString());
        activity.findViewById(R.id.btnShare).performClick();
        // Item 0 of the share dialog leads to the system chooser.
        shadowOf((AlertDialog) ViewDialog.mDialog).clickOnItem(0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with the song's link, followed by a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://share.example/home?song=" + id + "\n"));
        activity.findViewById(R.id.btnReport).performClick();
        ((AlertDialog) ViewDialog.mDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The report endpoint writes its row to a table that is only readable here, and that row
        // contains the song's id_karaoke.
        App.waitFor(() -> rows("reports").contains(song.optString("id_karaoke")));
    }

    @Test
    public void commentsAreSortedByTopOrNewAddedEditedLikedDislikedRepliedToAndDeleted() throws Exception {
        JSONObject singer = register("Singer");
        String id = upload(singer, "Talked " + UUID.randomUUID()).getString("id");
        // The singer's comment is seeded with one like, so the Top sort ranks it above the
        // Critic's comment, which has none.
        App.post(API + "a_song.php?action=insert_comment", MakeParamsHttp.insert_comment(new String[]{id, singer.getString("id"), "liked comment"}));
        App.post(API + "a_song.php?action=like_comment", MakeParamsHttp.like_comment(new String[]{comments(id).getJSONObject(0).getString("id"), "+1"}));
        login(register("Critic"));
        App.start();
        Activity activity = openLink(id);
        ListView list = activity.findViewById(R.id.lvMain);
        App.waitForText(list, "liked comment");
        ((EditText) activity.findViewById(R.id.etComment)).setText("my comment");
        activity.findViewById(R.id.imgDone).performClick();
        // With the newest-first order, the new comment appears at child position 1.
        App.waitFor(() -> App.find(list.getChildAt(1), "my comment") != null);
        activity.findViewById(R.id.btnSort).performClick();
        // After the sort button is pressed, the comment with one like takes position 1 instead.
        App.waitFor(() -> App.find(list.getChildAt(1), "liked comment") != null);
        row(list, "my comment").findViewById(R.id.tvEdit).performClick();
        AlertDialog dialog = (AlertDialog) ViewDialog.mDialog;
        ((EditText) shadowOf(dialog).getView()).setText("edited comment");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitForText(list, "edited comment");
        View row = row(list, "edited comment");
        row.findViewById(R.id.btnLike).performClick();
        row.findViewById(R.id.btnDislike).performClick();
        // The edited comment is newest, so it is element 0. The pattern needs count_like directly
        // before count_dislike in the JSON text, each equal to 1.
        App.waitFor(() -> comments(id).optJSONObject(0).toString().matches(".*edited comment.*\"count_like\":1,\"count_dislike\":1.*"));
        row(list, "liked comment").findViewById(R.id.tvRepply).performClick();
        // Reply fills the input with "@" plus the author's name, a colon and a space.
        assertEquals("@Singer: ", ((EditText) activity.findViewById(R.id.etComment)).getText().toString());
        row(list, "edited comment").findViewById(R.id.tvDelete).performClick();
        // Only the seeded comment remains after the delete.
        App.waitFor(() -> comments(id).length() == 1);
        assertNull(App.find(list, "edited comment"));
    }
}
