/*
 * Exercises posts in the social feed end to end against the test backend: writing on another
 * user's wall, a link with its preview, a photo shown full screen, sharing a song, see-more in a
 * reused row, editing, deleting, liking, disliking and reporting. Users, follows, posts, songs and
 * screens come from the statically imported Social helpers. notis() reads a user's action
 * notifications straight from the API so tests can wait for effects the app causes on the server,
 * and write() fills in the compose field, taps upload and returns the screen started after it.
 * Most tests reopen a screen after an action to check that the server, not just the view, kept the
 * change.
 */
package com.pelvevex;

import static com.pelvevex.ProfileTest.text;
import static com.pelvevex.Social.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaokefull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

import server.KaraokeServer;

@RunWith(RobolectricTestRunner.class)
public class PostTest extends AppCase {
    static String notis(String[] user) {
        // Asks for the notifications of the user whose id is user[0], using the same parameter
        // builder the upload list uses.
        return api("a_post.php?action=get_action_noti", MakeParamsHttp.my_upload(new String[]{user[0], "0", ""}));
    }

    static Activity write(Activity from, String text) {
        ((TextView) from.findViewById(R.id.etWriteAPost)).setText(text);
        // Upload starts the next screen, which tests treat as the feed that shows the new post.
        from.findViewById(R.id.btnUpload).performClick();
        return started();
    }

    @Test
    public void writeOnAnotherUsersWall() {
        String[] me = user("Me");
        String[] bob = user("Bob");
        follow(me, bob);
        Activity main = home(me);
        Activity profile = profile(main, "Bob");
        profile.findViewById(R.id.tvWriteAPost).performClick();
        Activity create = App.next();
        // On another user's wall the compose screen hides the photo and link options.
        assertEquals(View.GONE, create.findViewById(R.id.llPostPhoto).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.llPostLink).getVisibility());
        Activity mine = write(create, "Happy birthday");
        View post = row(App.waitForText(root(mine), "Happy birthday"));
        // The row names Bob as the owner of the wall it was written on.
        assertEquals("Bob", ((TextView) post.findViewById(R.id.tvUserWallName)).getText().toString());
        // Reopening Bob's profile shows the post too, so the server stored it on his wall.
        App.waitForText(root(profile(main, "Bob")), "Happy birthday");
    }

    @Test
    public void postALinkWithItsPreview() {
        String title = "Song " + UUID.randomUUID();
        String id = "yt" + title.hashCode();
        // The karaoke is registered first so the link preview can look its title up by id.
        App.post("http://api.example/api/a_karaoke.php", MakeParamsHttp.count_karaoke(new String[]{id, title, "", "", ""}));
        Activity main = home(user("Me"));
        main.findViewById(R.id.tvWriteAPost).performClick();
        Activity create = App.next();
        create.findViewById(R.id.llPostLink).performClick();
        type("youtu.be/" + id);
        // The preview loads asynchronously, so the title is waited for before it is read.
        App.waitFor(() -> create.findViewById(R.id.tvTitle).getVisibility() == View.VISIBLE);
        assertEquals(title, text(create, R.id.tvTitle));
        assertEquals("YouTube", text(create, R.id.tvOwner));
        Activity mine = write(create, text(create, R.id.etWriteAPost));
        View post = row(App.waitForText(root(mine), title));
        assertEquals("http://youtu.be/" + id, ((TextView) post.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("www.youtube.com", ((TextView) post.findViewById(R.id.tvOwner)).getText().toString());
    }

    @Test
    public void postAPhotoAndSeeItFullScreen() throws Exception {
        Activity main = home(user("Me"));
        main.findViewById(R.id.tvWriteAPost).performClick();
        Activity create = App.next();
        create.findViewById(R.id.llPostPhoto).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = file(".png");
        // Robolectric's MimeTypeMap starts empty, so the png mapping is added for the app to
        // resolve the picked file's type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // Stands in for the picker returning the photo to the compose screen.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, create.findViewById(R.id.cvPostMedia).getVisibility());
        Activity mine = write(create, "At the beach");
        row(App.waitForText(root(mine), "At the beach")).performClick();
        Activity post = App.next();
        post.findViewById(R.id.cvMedia).performClick();
        ImageView image = App.next().findViewById(R.id.imgMain);
        App.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The full-screen bitmap keeps a 4:3 ratio: 800 by 600 gives 4800 on both sides.
        assertEquals(bitmap.getWidth() * 6, bitmap.getHeight() * 8);
    }

    @Test
    public void shareASongInAPost() throws Exception {
        String[] me = user("Me");
        String[] bob = user("Bob");
        song(bob, "Bob's Song");
        follow(me, bob);
        Activity profile = profile(home(me), "Bob");
        row(App.waitForText(root(profile), "Bob's Song")).performLongClick();
        // The long press opens a menu; choosing its "share" entry starts the compose screen with
        // the song attached.
        choose(profile.getString(R.string.share));
        Activity create = App.next();
        App.waitFor(() -> create.findViewById(R.id.tvTitle).getVisibility() == View.VISIBLE);
        // The attached song's title reads "owner - song".
        assertEquals("Bob - Bob's Song", text(create, R.id.tvTitle));
        Activity mine = write(create, text(create, R.id.etWriteAPost));
        App.waitForText(root(mine), "Bob - Bob's Song");
        // Sharing Bob's song sends him a "shared a song" notification.
        App.waitFor(() -> notis(bob).contains("shared a song"));
    }

    @Test
    public void aLongPostShowsSeeMoreInARowThatShowedAnotherInFull() {
        String[] me = user("Me");
        // Seven lines make the text long enough to be cut behind "see more".
        post(me, me, "First\n2\n3\n4\n5\n6\n7", 0);
        post(me, me, "Second\n2\n3\n4\n5\n6\n7", 0);
        Activity mine = ownProfile(home(me));
        View first = row(App.waitForText(root(mine), "First"));
        // First is expanded in full before its row view is reused.
        first.findViewById(R.id.tvSeeMore).performClick();
        // the row is bound to the other post, as when the list reuses it
        RecyclerView list = (RecyclerView) first.getParent();
        // Binds the expanded row's holder to Second's adapter position, just as recycling would.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), list.getChildAdapterPosition(row(App.find(list, "Second"))));
        // Idling lets the layout and posted work of the new binding run before the check.
        App.idle();
        // The expanded state of First must not carry over: Second still offers see more.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvSeeMore).getVisibility());
    }

    @Test
    public void editAndDeleteAPost() {
        String[] me = user("Me");
        post(me, me, "Older post", 0);
        post(me, me, "Draft", 0);
        Activity main = home(me);
        Activity mine = ownProfile(main);
        row(App.waitForText(root(mine), "Draft")).findViewById(R.id.imgOption).performClick();
        choose(mine.getString(R.string.edit));
        type("Final words");
        // The edit is shown in place on the open profile.
        App.waitForText(root(mine), "Final words");

        // A freshly opened profile shows the edit, so the server kept it.
        Activity again = ownProfile(main);
        row(App.waitForText(root(again), "Final words")).findViewById(R.id.imgOption).performClick();
        choose(again.getString(R.string.delete));
        // The deleted post leaves the open list.
        App.waitFor(() -> App.find(root(again), "Final words") == null);

        Activity last = ownProfile(main);
        // Waiting for the older post first shows the list has loaded, so the missing text below
        // means deleted, not yet unloaded.
        App.waitForText(root(last), "Older post");
        assertNull(App.find(root(last), "Final words"));
    }

    @Test
    public void likeAndDislikeAPost() {
        String[] me = user("Me");
        String[] bob = user("Bob");
        follow(me, bob);
        post(bob, bob, "Like me", 0);
        Activity main = home(me);
        View row = row(App.waitForText(root(profile(main, "Bob")), "Like me"));
        row.findViewById(R.id.btnLike).performClick();
        // The like count updates on the row as soon as it is tapped.
        assertEquals("1 likes", ((TextView) row.findViewById(R.id.tvLike)).getText().toString());
        row.performClick();
        Activity post = App.next();
        post.findViewById(R.id.rlDislike).performClick();
        // The dislike is given from the post's own screen.
        assertEquals("1 dislikes", text(post, R.id.tvDislike));

        View again = row(App.waitForText(root(profile(main, "Bob")), "Like me"));
        assertEquals("1 likes", ((TextView) again.findViewById(R.id.tvLike)).getText().toString());
        // The reopened profile shows both counts from the server.
        assertEquals("1 dislikes", ((TextView) again.findViewById(R.id.tvDislike)).getText().toString());
        // The quotes match "dislike_post" as a JSON string value in the notification list.
        App.waitFor(() -> notis(bob).contains("\"dislike_post\""));
    }

    @Test
    public void reportAPost() {
        String[] me = user("Me");
        String[] bob = user("Bob");
        follow(me, bob);
        // The returned post id is what the test server files reports under.
        String id = post(bob, bob, "Look at this", 1);
        row(App.waitForText(root(profile(home(me), "Bob")), "Look at this")).performClick();
        Activity post = App.next();
        post.findViewById(R.id.imgOption).performClick();
        choose(post.getString(R.string.report_violations));
        choose(post.getString(R.string.spam));
        // KaraokeServer.reports(id) reads the reasons the test server stored, which must include
        // the spam text.
        App.waitFor(() -> KaraokeServer.reports(id).contains(post.getString(R.string.spam)));
    }
}
