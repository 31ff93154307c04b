/*
 * Checks the photo viewer opened from a profile's avatar. It pages through the avatar and the
 * user's photo posts, newest first, and loads older ones later. A tap hides its overlay, the
 * bottom bar opens the photo's post, and its pages are rebuilt when it is recreated.
 */
package com.pelvevex;

import static com.pelvevex.ProfileTest.text;
import static com.pelvevex.Social.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaokefull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends AppCase {
    static void photo(String[] user, String text) throws Exception {
        // Type 2 with a png upload makes a photo post.
        App.upload(API + "a_post.php?action=insert_user_post", MakeParamsHttp.insert_user_post(user[0], user[0], text, 2, "", "", ""), file(".png").getPath());
    }

    @Test
    public void photoListGoesFromTheAvatarThroughTheUsersPhotos() throws Exception {
        String[] me = user("Me");
        String[] bob = user("Bob");
        follow(me, bob);
        photo(bob, "Old photo");
        // Twenty-four text posts come between the two photos.
        for (int i = 0; i < 24; i++) {
            post(bob, bob, "text", 0);
        }
        // Updating Bob's profile with a png gives him an avatar, which becomes the viewer's first
        // page.
        App.upload("https://karaoke-api.example/karaoke/api/a_user.php?action=update_profile",
                MakeParamsHttp.makeUpdateUserJson(new String[]{bob[0], "Bob", "", "bob@mail.example", ""}), file(".png").getPath());
        photo(bob, "New photo");
        Activity profile = profile(home(me), "Bob");
        App.waitForText(root(profile), "New photo");
        profile.findViewById(R.id.imgIcon).performClick();
        Activity photos = App.next();
        ViewPager pager = photos.findViewById(R.id.vpMain);
        // At first the pager holds the avatar page, named but without content, and the newest
        // photo; the old photo arrives later as a third page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Bob", text(photos, R.id.tvName));
        assertEquals("", text(photos, R.id.tvContent));
        pager.setCurrentItem(1);
        assertEquals("New photo", text(photos, R.id.tvContent));
        App.waitFor(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        assertEquals("Old photo", text(photos, R.id.tvContent));

        View photo = find(pager, PhotoView.class);
        // A 50 ms tap in the middle of the photo, followed by a second of looper time, hides the
        // llMain overlay.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
        App.advance(1000);
        assertEquals(View.GONE, photos.findViewById(R.id.llMain).getVisibility());

        // llBottom opens the post of the photo on screen.
        photos.findViewById(R.id.llBottom).performClick();
        assertEquals("Old photo", text(App.next(), R.id.tvContent));
        // the device turns: the pages are made again
        assertNotNull(find(App.recreate(photos).findViewById(R.id.vpMain), PhotoView.class));
    }
}
