/*
 * Opens the disco screen from the home screen and checks that its background colour changes on a
 * timer whose pace follows the upright speed slider. It also checks that a touch's height sets the
 * slider's progress, that a drag reports start, change and stop to the slider's listener, and that
 * the back image finishes the screen.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.pelvevex.activity.DiscoActivity;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.ReplaceToUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoTest extends AppCase {
    /**
     * Reads the colour from the view's background; a background that is not a ColorDrawable throws
     * ClassCastException.
     */
    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theDiscoScreenFlashesColoursAsFastAsItsSliderSays() {
        App.start();
        ReplaceToUtils.DiccoPage(App.next());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // resolveActivity returns null when no manifest entry matches, so this checks that the
        // intent DiccoPage fired names a declared activity.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        Activity disco = App.next();
        assertTrue(disco instanceof DiscoActivity);
        View screen = disco.findViewById(R.id.rlMain);
        SeekBar speed = disco.findViewById(R.id.verticalSeekBar);
        assertEquals(10, speed.getProgress());
        int before = color(screen);
        // At the starting progress of 10, the colour must change within 100 ms of advanced time.
        App.advance(100);
        assertNotEquals(before, color(screen));

        // the slider stands upright: a touch at a quarter of its height from the top is 75
        long now = SystemClock.uptimeMillis();
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, speed.getWidth() / 2f, speed.getHeight() / 4f, 0));
        assertEquals(75, speed.getProgress());
        // The colour sampled 100 ms after the touch stays the same through 700 more ms and has
        // changed 50 ms later, so at 75 a colour holds far longer than at 10.
        App.advance(100);
        before = color(screen);
        App.advance(700);
        assertEquals(before, color(screen));
        App.advance(50);
        assertNotEquals(before, color(screen));

        // a drag tells the slider's listener that it starts, that the user moves it, and that it ends
        StringBuilder calls = new StringBuilder();
        speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { calls.append(" ").append(progress).append(fromUser); }
            public void onStartTrackingTouch(SeekBar bar) { calls.append("start"); }
            public void onStopTrackingTouch(SeekBar bar) { calls.append(" stop"); }
        });
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, speed.getWidth() / 2f, speed.getHeight() / 2f, 0));
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, speed.getWidth() / 2f, speed.getHeight() / 2f, 0));
        // The down at half height moves progress from 75 to 50, so one onProgressChanged, marked
        // as from the user, falls between start and stop.
        assertEquals("start 50true stop", calls.toString());

        disco.findViewById(R.id.imgBack).performClick();
        assertTrue(disco.isFinishing());
        App.close(disco);
    }
}
