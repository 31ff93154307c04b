package com.pelvevex;

import static com.pelvevex.ProfileTest.text;
import static com.pelvevex.Social.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaokefull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends AppCase {
    static void comment(String post, String[] user, String text) {
        api("a_post.php?action=insert_user_post_comment", MakeParamsHttp.insert_user_post_comment(post, user[0], text));
    }

    static String count(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void postOpensWithItsCommentsPageByPage() {
        String[] me = user("Me");
        String[] bob = user("Bob");
        follow(me, bob);
        String id = post(bob, bob, "Busy post", 0);
        // 26 is one more than the first page's 25, so the second page holds exactly one comment
        for (int i = 1; i <= 26; i++) {
            // the "!" ends each text, so finding "comment 1!" can't hit "comment 10!" to "comment
            // 19!"
            comment(id, bob, "comment " + i + "!");
        }
        row(App.waitForText(root(profile(home(me), "Bob")), "Busy post")).performClick();
        Activity post = App.next();
        App.waitForText(root(post), "comment 26!");
        assertEquals("26 comments", text(post, R.id.tvComment));
        RecyclerView comments = post.findViewById(R.id.rvMain);
        assertEquals(25, comments.getAdapter().getItemCount());
        // 100000 px reaches the end whatever the row height, which loads the next page
        comments.scrollBy(0, 100000);
        App.waitFor(() -> comments.getAdapter().getItemCount() == 26);
        // newest come first, so "comment 1!" is the single row of page two and sits below the rows
        // already shown
        comments.scrollBy(0, 100000);
        App.waitForText(comments, "comment 1!");
    }

    @Test
    public void commentsAreAddedRepliedToEditedLikedAndDeleted() {
        String[] me = user("Me");
        comment(post(me, me, "My post", 0), user("Bob"), "Nice one");
        Activity main = home(me);
        row(App.waitForText(root(ownProfile(main)), "My post")).performClick();
        Activity post = App.next();
        RecyclerView comments = post.findViewById(R.id.rvMain);
        row(App.waitForText(comments, "Nice one")).findViewById(R.id.tvRepply).performClick();
        EditText box = post.findViewById(R.id.etComment);
        assertEquals("@Bob: ", box.getText().toString());
        box.append("thanks");
        post.findViewById(R.id.imgDone).performClick();
        View mine = row(App.waitForText(comments, "@Bob: thanks"));
        // a sent comment goes to the top, position 0
        assertEquals(0, comments.getChildAdapterPosition(mine));
        mine.findViewById(R.id.tvEdit).performClick();
        type("@Bob: thank you");
        App.waitForText(comments, "@Bob: thank you");
        View bobs = row(App.find(comments, "Nice one"));
        // a like followed by a dislike leaves both counts at 1, which the reopened post checks
        bobs.findViewById(R.id.btnLike).performClick();
        bobs.findViewById(R.id.btnDislike).performClick();
        box.setText("Oops");
        post.findViewById(R.id.imgDone).performClick();
        row(App.waitForText(comments, "Oops")).findViewById(R.id.tvDelete).performClick();
        App.waitFor(() -> App.find(comments, "Oops") == null);

        // reopened so the counts and texts come from the backend rather than the screen's own
        // state
        row(App.waitForText(root(ownProfile(main)), "My post")).performClick();
        RecyclerView again = App.next().findViewById(R.id.rvMain);
        App.waitForText(again, "@Bob: thank you");
        assertNull(App.find(again, "Oops"));
        View bobsAgain = row(App.find(again, "Nice one"));
        assertEquals("1", count(bobsAgain, R.id.tvCounLike));
        assertEquals("1", count(bobsAgain, R.id.tvCountDislike));
    }
}
