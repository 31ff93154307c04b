/*
 * Checks the launch path: the launcher intent first shows the splash activity, which hands on to
 * the main activity, whose tab strip, karaoke tab title and navigation header login view are then
 * checked.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelvevex.activity.MainActivity;
import com.pelvevex.activity.SplashActivity;
import com.pelvevex.karaokefull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppCase {
    @Test
    public void launcherOpensTheHomeScreen() {
        Activity splash = App.start();
        assertTrue(splash instanceof SplashActivity);
        Activity main = App.next();
        assertTrue(main instanceof MainActivity);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(8, tabs.getTabCount());
        // Tab indexes are zero-based, so index 3 is the fourth of the eight tabs.
        assertEquals(main.getString(R.string.karaoke), tabs.getTabAt(3).getText().toString());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertNotNull(nav.getHeaderView(0).findViewById(R.id.tvLogin));
    }
}
