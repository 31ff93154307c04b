package com.pelvevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.ImageIO;

// Test side of the social screens: users, songs and posts made on the backend stand-in, and the taps on rows and dialogs.
class Social {
    /**
     * Follow and post actions go to this host, while register and song upload go to api.example.
     */
    static final String API = "http://karaoke-api.example/karaoke/api/";

    // a new account: [id, the user JSON the app keeps while logged in]
    static String[] user(String name) {
        // A random address makes every call a new account.
        String body = App.post("http://api.example/karaoke/api/a_user.php?action=register",
                MakeParamsHttp.makeRegisterJson(new String[]{UUID.randomUUID() + "@mail.example", "pw", "normal", name}));
        // The raw response body is kept unchanged because home stores it as the logged-in user.
        return new String[]{ParseJsonHttp.parseUser(body).id, body};
    }

    static String api(String action, String params) {
        return App.post(API + action, params);
    }

    static void follow(String[] from, String[] to) {
        api("a_user.php?action=follow_friend", MakeParamsHttp.follow_friend(new String[]{from[0], to[0], "true"}));
    }

    // a post of from on to's wall (type 0 text, 1 link); returns its id
    static String post(String[] from, String[] to, String text, int type) {
        // Prefixing "" turns the parsed id into a String like the user ids in the arrays.
        return "" + ParseJsonHttp.parseUserPost(api("a_post.php?action=insert_user_post",
                MakeParamsHttp.insert_user_post(from[0], to[0], text, type, "https://youtu.be/x", "a link", ""))).id;
    }

    static void song(String[] owner, String name) throws IOException {
        // The second field comes from the name: "a".hashCode() is 97, giving "yt97"; it can be
        // negative, and two names can share a hash.
        App.upload("http://api.example/karaoke/api/a_song.php?action=upload", MakeParamsHttp.upload_song(new String[]{owner[0], "yt" + name.hashCode(),
                name, "https://i.ytimg.com/vi/x/default.jpg", "", "US"}), file(".m4a").getPath());
    }

    // an 8x6 picture (any file will do for a song)
    static File file(String suffix) throws IOException {
        File file = File.createTempFile("media", suffix);
        // The content is a PNG whatever the suffix, so a song upload sends image bytes under an
        // .m4a name.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    // the home screen, logged in as user
    static Activity home(String[] user) {
        // commit writes at once, unlike apply, so the stored user is in place before the app is
        // started; the same key is set by SongTest.login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("afggfhgfhtytrtrnh", user[1]).commit();
        App.start();
        return App.next();
    }

    static Activity ownProfile(Activity main) {
        main.findViewById(R.id.imgIcon).performClick();
        return App.next();
    }

    // a user's profile, through the home screen's list of the users one follows
    static Activity profile(Activity main, String name) {
        main.findViewById(R.id.tvFollowing).performClick();
        Activity list = App.next();
        // Waits for the name to show up, then taps the row, not the text view inside it.
        row(App.waitForText(root(list), name)).performClick();
        return App.next();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    // the list row a view is in
    static View row(View view) {
        // The climb ends only at a RecyclerView parent; for a view outside one, the cast fails
        // with ClassCastException at the top of the tree, or getParent is then called on null.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    // the activity the app starts next, once it does
    static Activity started() {
        App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return App.next();
    }

    // taps an item of the list dialog on screen
    static void choose(String item) {
        // Only the newest dialog is searched; without a ListView in it, find gives null and the
        // next line throws.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only an exact equals match counts and the first one wins; adapter items of a type
            // other than String never match.
            if (list.getAdapter().getItem(i).equals(item)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item);
    }

    // types into the edit dialog on screen and confirms
    static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first: the view itself, then each child subtree in order; null when nothing matches.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
