/*
 * Checks a user's profile screen and the follow lists against the test backend, building users,
 * posts, songs and follows with the Social helpers. Each test first sets up the server state, then
 * opens screens starting from home(me) and waits for the loaded text before asserting. text()
 * reads a TextView by id, and star() reads which drawable resource the favourite button was made
 * from, through its Robolectric shadow.
 */
package com.pelvevex;

import static com.pelvevex.Social.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppCase {
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndPagesTheirSongsAndPosts() throws Exception {
        String[] me = user("Me");
        String[] bob = user("Bob");
        // Sets Bob's display name and about text on the server.
        App.post("https://karaoke-api.example/karaoke/api/a_user.php?action=update_profile",
                MakeParamsHttp.makeUpdateUserJson(new String[]{bob[0], "Bob", "Sings jazz", "bob@mail.example", ""}));
        // Twenty-six posts are more than one page, so paging is exercised.
        for (int i = 1; i <= 26; i++) {
            post(bob, bob, "post " + i + "!", 0);
        }
        song(bob, "Bob's Song");
        follow(me, bob);
        follow(user("Fan"), bob);
        // The rank is read from the server so the TOP label is checked without a fixed number.
        int rank = ParseJsonHttp.parseUser(App.post("http://api.example/karaoke/api/a_song.php?action=get_user_by_id",
                MakeParamsHttp.make_id(new String[]{bob[0]}))).rank;
        Activity profile = profile(home(me), "Bob");
        App.waitForText(root(profile), "Bob's Song");
        App.waitForText(root(profile), "post 26!");
        assertEquals("Bob", text(profile, R.id.etName));
        assertEquals("Sings jazz", text(profile, R.id.etAboutMe));
        // Two followers: Me and Fan.
        assertEquals("2 followers", text(profile, R.id.tvFollowers));
        assertEquals("songs: 1 - views: 0", text(profile, R.id.tvId));
        assertEquals("TOP\n" + rank, text(profile, R.id.tvTop));
        RecyclerView feed = profile.findViewById(R.id.lvListSong);
        // The first page holds 26 items.
        assertEquals(26, feed.getAdapter().getItemCount());
        // A large scroll reaches the end and triggers the next page, which adds one item to make
        // 27.
        feed.scrollBy(0, 100000);
        App.waitFor(() -> feed.getAdapter().getItemCount() == 27);
        feed.scrollBy(0, 100000);
        // A further scroll brings in the oldest post.
        App.waitForText(feed, "post 1!");
    }

    @Test
    public void followAndUnfollowAreKeptByTheServer() {
        String[] me = user("Me");
        String[] bob = user("Bob");
        // Bob writes on Me's wall, so Bob's name on Me's profile leads to his profile.
        post(bob, me, "Hi from Bob", 0);
        Activity mine = ownProfile(home(me));
        App.waitForText(root(mine), "Hi from Bob");
        App.find(root(mine), "Bob").performClick();
        Activity profile = App.next();
        // The mail field holding "@" shows the profile has loaded.
        App.waitFor(() -> text(profile, R.id.etMail).contains("@"));
        assertEquals("Follow", text(profile, R.id.btnFollow));
        profile.findViewById(R.id.btnFollow).performClick();
        assertEquals("Unfollow", text(profile, R.id.btnFollow));

        App.find(root(mine), "Bob").performClick();
        Activity again = App.next();
        App.waitFor(() -> text(again, R.id.btnFollow).equals("Unfollow"));
        // A reopened profile shows the follow from the server: Unfollow and one follower.
        assertEquals("1 followers", text(again, R.id.tvFollowers));
        again.findViewById(R.id.btnFollow).performClick();
        assertEquals("Follow", text(again, R.id.btnFollow));

        App.find(root(mine), "Bob").performClick();
        Activity last = App.next();
        App.waitFor(() -> text(last, R.id.etMail).contains("@"));
        // After the unfollow there are no followers and the count is hidden.
        assertEquals(View.GONE, last.findViewById(R.id.tvFollowers).getVisibility());
        last.findViewById(R.id.btnBlock).performClick();
        // Blocking turns the button into Unblock once the server answers.
        App.waitFor(() -> text(last, R.id.btnBlock).equals("Unblock"));
    }

    @Test
    public void followListsShowAndSearchTheUsersAndFollowBack() {
        String[] me = user("Me");
        follow(me, user("Bob"));
        follow(me, user("Carl"));
        follow(user("Dave"), me);
        Activity main = home(me);
        main.findViewById(R.id.tvFollowing).performClick();
        Activity following = App.next();
        App.waitForText(root(following), "Bob");
        App.waitForText(root(following), "Carl");
        EditText search = following.findViewById(R.id.svMain);
        // Lower-case "car" must still match Carl.
        search.setText("car");
        // The search runs on the keyboard's done action, not on each change.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        App.waitFor(() -> App.find(root(following), "Bob") == null);
        assertNotNull(App.find(root(following), "Carl"));

        main.findViewById(R.id.tvFollowers).performClick();
        Activity followers = App.next();
        View dave = row(App.waitForText(root(followers), "Dave"));
        assertEquals("Follow", ((TextView) dave.findViewById(R.id.btnFollow)).getText().toString());
        dave.findViewById(R.id.btnFollow).performClick();
        // Following Dave back brings Me's count to 3: Bob, Carl and Dave.
        App.waitFor(() -> ParseJsonHttp.getCountFollow(api("a_user.php?action=count_follow", MakeParamsHttp.make_id(new String[]{me[0]})), true) == 3);

        main.findViewById(R.id.tvFollowing).performClick();
        Activity reloaded = App.next();
        View daveAgain = row(App.waitForText(root(reloaded), "Dave"));
        // A reloaded following list marks Dave as followed.
        assertEquals("Unfollow", ((TextView) daveAgain.findViewById(R.id.btnFollow)).getText().toString());
    }

    @Test
    public void favouriteSingerIsStarredAndTold() {
        String[] me = user("Me");
        String[] bob = user("Bob");
        follow(me, bob);
        Activity main = home(me);
        Activity profile = profile(main, "Bob");
        profile.findViewById(R.id.btnUserFav).performClick();
        // The favourite button switches to the selected star at once.
        assertEquals(R.drawable.icon_star_select, star(profile));

        Activity again = profile(main, "Bob");
        // A reopened profile keeps the star, so the server stored it.
        assertEquals(R.drawable.icon_star_select, star(again));
        // Bob is told through a "like_user" notification.
        App.waitFor(() -> api("a_post.php?action=get_action_noti", MakeParamsHttp.my_upload(new String[]{bob[0], "0", ""})).contains("\"like_user\""));
    }

    static int star(Activity profile) {
        // getCreatedFromResId gives the resource the button's drawable was made from, which stands
        // for its star state.
        return shadowOf(((ImageView) profile.findViewById(R.id.btnUserFav)).getDrawable()).getCreatedFromResId();
    }
}
