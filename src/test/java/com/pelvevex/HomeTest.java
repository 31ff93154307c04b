package com.pelvevex;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelvevex.adapter.HomeFragmentAdapter;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaokefull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    // opens a home tab and returns its list
    static View tab(Activity main, int position) {
        ViewPager pager = main.findViewById(R.id.vpMain);
        pager.setCurrentItem(position);
        App.idle();
        return ((HomeFragmentAdapter) pager.getAdapter()).getFragment(position).rvMain;
    }

    @Test
    public void karaokeTabShowsTheCountedKaraokes() {
        String name = "Song " + UUID.randomUUID();
        App.post("http://api.example/api/a_karaoke.php", MakeParamsHttp.count_karaoke(new String[]{"yt" + name.hashCode(), name, "", "", ""}));
        App.start();
        Activity main = App.next();
        App.waitForText(tab(main, 3), name);
    }
}
