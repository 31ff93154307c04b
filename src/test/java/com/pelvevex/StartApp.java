package com.pelvevex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start command (README): boots the app from its launcher intent, follows the activities it starts
// and prints each screen it reaches with the ids and texts of its visible views.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        for (Activity activity = App.start(); activity != null; activity = App.next()) {
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        boolean closedDrawer = view.getParent() instanceof DrawerLayout && view.getVisibility() == View.INVISIBLE;
        if (view.getVisibility() != View.VISIBLE && !closedDrawer) {
            return;
        }
        String text = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
        if (!(id + text).equals("") && !(id.equals("") && text.equals("\"\""))) {
            System.out.println("   " + (closedDrawer ? "(closed drawer) " : "") + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
