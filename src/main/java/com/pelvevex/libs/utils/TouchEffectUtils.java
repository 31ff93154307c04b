/*
 * Gives a view press feedback through a touch listener that changes its alpha.
 */
package com.pelvevex.libs.utils;

import android.view.MotionEvent;
import android.view.View;

public class TouchEffectUtils {

    // dims a clickable view while it is pressed; returns false so its click listener still runs
    public static void attach(View view) {
        // A view keeps only one touch listener, so this replaces any that was set earlier.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.isClickable()) {
                            v.setAlpha(0.5f);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL restores the alpha too, covering gestures that a scrolling parent
                    // takes over.
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }
}
