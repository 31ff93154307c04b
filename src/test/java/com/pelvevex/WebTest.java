/*
 * Robolectric tests of the in-app web screen. Helpers seed a karaoke entry through the HTTP API
 * and read back its view count. Others fill the home search box and pick an engine in the chooser
 * to open the web screen, type into its address bar, and play the WebView host's part in finishing
 * a load. The tests check the URL built for each engine, history rows with saved icons, how a
 * YouTube watch page is recognised and counted, when Pro Sing asks first, and what back does on
 * its first and later uses.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvevex.activity.KaraokeInfoActivity;
import com.pelvevex.activity.MainActivity;
import com.pelvevex.activity.WebNewPageActivity;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HistoryModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppCase {
    private static final String API = "http://api.example/api/a_karaoke.php";

    // a karaoke the backend knows, so that its YouTube watch page has a title and an image
    private static String seed(String name) {
        // OR-ing in 0x10000000 makes any non-negative hash at least 0x10000000, and negative
        // hashes already print 8 hex digits, so the id is always 1 + 8 + 6 = 15 characters and is
        // the same for the same name.
        String id = "w" + Integer.toHexString(name.hashCode() | 0x10000000) + "xyzxyz";
        // The seeded row carries the id, the name and a thumbnail URL built from the id.
        App.post(API, MakeParamsHttp.count_karaoke(new String[]{id, name, "", "", "https://i.ytimg.com/vi/" + id + "/default.jpg"}));
        return id;
    }

    private static int countedViews(String id) {
        try {
            // Asks for the rows whose yt_id equals the id and reads "size" from the first. No
            // rows, or a missing field, throw a JSONException, which is turned into an
            // AssertionError so the test fails.
            return new JSONArray(App.post(API, MakeParamsHttp.get_record_data(new String[]{"yt_id='" + id + "'"}))).getJSONObject(0).getInt("size");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    // picks a search engine in the chooser dialog
    private static void choose(int engine) {
        App.idle();
        // The chooser's custom view holds a RecyclerView whose adapter positions are the engine
        // indexes; the holder is null if that row has not been laid out.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ((RecyclerView) custom.getChildAt(0)).findViewHolderForAdapterPosition(engine).itemView.performClick();
        App.idle();
    }

    // the home search: text in the search box, then an engine from the chooser opens the web screen
    private static Activity search(Activity main, String text, int engine) {
        ((EditText) main.findViewById(R.id.etAMSearchContent)).setText(text);
        main.findViewById(R.id.flSearchType).performClick();
        choose(engine);
        // Picking an engine starts the web screen, which App.next returns.
        return App.next();
    }

    private static WebView web(Activity web) {
        return web.findViewById(R.id.wvMain);
    }

    // types into the web screen's address bar
    private static void open(Activity web, String text) {
        // Clicking the title shows the address bar; the Done action submits the text.
        web.findViewById(R.id.tvName).performClick();
        EditText etSearch = web.findViewById(R.id.etSearch);
        etSearch.setText(text);
        etSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    // the host's part: the WebView lands on the URL the app loaded and reports its progress
    private static void load(Activity web) {
        WebView view = web(web);
        // pushEntryToHistory makes the last loaded URL the WebView's current entry, and the
        // progress reports of 10 then 100 stand for a load that completes.
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        WebChromeClient client = shadowOf(view).getWebChromeClient();
        client.onProgressChanged(view, 10);
        client.onProgressChanged(view, 100);
        App.idle();
    }

    @Test
    public void searchesAKeywordWithTheChosenEngineAndOpensAUrl() {
        App.start();
        Activity main = App.next();
        Activity web = search(main, "my song", 1);
        // The chosen engine index is stored in the HOME_SEARCH preference.
        assertEquals(1, Utils.getIntPreferences(main, "HOME_SEARCH"));
        // Engine 1 adds " karaoke" to the query and encodes spaces as %20.
        assertEquals("https://m.youtube.com/results?search_query=my%20song%20karaoke", shadowOf(web(web)).getLastLoadedUrl());
        web.findViewById(R.id.imgSearch).performClick();
        choose(2);
        // Engine 2 keeps the query as typed, with no suffix.
        assertEquals("https://www.bing.com/search?q=my%20song", shadowOf(web(web)).getLastLoadedUrl());
        open(web, "example.org/page");
        assertEquals("http://example.org/page", shadowOf(web(web)).getLastLoadedUrl());
        web.findViewById(R.id.imgRefresh).performClick();
        assertEquals(1, shadowOf(web(web)).getReloadInvocations());
        web.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("http://example.org/page", share.getDataString());
    }

    @Test
    public void historyTabShowsTheLoadedPagesOpensOneAndDeletesOne() {
        App.start();
        // With engine 0, a typed address is loaded as a URL, so it later shows up in history.
        Activity web = search(App.next(), "example.org/first", 0);
        load(web);
        // The 16x16 icon is saved as a PNG under the cache's ImageUrl folder, named after the host
        // with dots turned into underscores, and the history row stores that path.
        shadowOf(web(web)).getWebChromeClient().onReceivedIcon(web(web), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        open(web, "example.org/second");
        load(web);
        String icon = new File(web.getCacheDir(), "ImageUrl/example_org.png").getPath();
        assertTrue(new File(icon).exists());
        assertEquals(icon, GlobalUtils.getInstance().mDatabase.getHistory("http://example.org/first").icon);

        App.start();
        RecyclerView list = (RecyclerView) HomeTest.tab(App.next(), 5);
        App.waitForText(list, "http://example.org/first");
        // Deleting row 0 removes the second page, so history lists the newest page first.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        App.idle();
        assertNull(App.find(list, "http://example.org/second"));
        assertEquals(1, GlobalUtils.getInstance().mDatabase.getHistoryList("", 10).size());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the remaining row opens the web screen on its URL.
        assertEquals("http://example.org/first", shadowOf(web(App.next())).getLastLoadedUrl());
    }

    @Test
    public void youtubePageIsTakenAsAKaraokeCountedAfterTwoMinutesAndProSingOpensIt() throws Exception {
        String name = "Web Song " + UUID.randomUUID();
        String id = seed(name);
        // The "#dialog" fragment stays in the URL that history is keyed by.
        String url = "https://m.youtube.com/watch?v=" + id + "#dialog";
        App.start();
        Activity web = search(App.next(), url, 0);
        load(web);
        App.waitForText(web.findViewById(R.id.tvName), name.toUpperCase());
        HistoryModel row = GlobalUtils.getInstance().mDatabase.getHistory(url);
        assertEquals(name.toUpperCase(), row.name);
        // The stored image switches from the seeded default.jpg to hqdefault.jpg for the same id.
        assertEquals("https://i.ytimg.com/vi/" + id + "/hqdefault.jpg", row.image);

        // Reflection sets the private countViewTime field, and the backend is then polled until it
        // reports 2 views for the id.
        Field seconds = WebNewPageActivity.class.getDeclaredField("countViewTime");
        seconds.setAccessible(true);
        seconds.set(web, 119);  // the page's timer has run 119 of its 120 seconds
        App.waitFor(() -> countedViews(id) == 2);

        // Granting RECORD_AUDIO lets the Pro Sing click go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        web.findViewById(R.id.btnProSing).performClick();
        assertTrue(web.isFinishing());
        // The info screen starts only after half a second, carrying the id and the uppercased
        // name.
        App.advance(500);
        Activity info = App.next();
        assertTrue(info instanceof KaraokeInfoActivity);
        assertEquals(id, info.getIntent().getStringExtra("ID"));
        assertEquals(name.toUpperCase(), info.getIntent().getStringExtra("NAME"));
    }

    // without the ad-free purchase, the fourth Pro Sing asks first
    @Test
    public void proSingAsksFirstOnceUsedThreeTimes() {
        String name = "Web Song " + UUID.randomUUID();
        String id = seed(name);
        App.start();
        Activity main = App.next();
        // A stored count of 3 means this click is the fourth; the "&t=5" parameter does not stop
        // the page being recognised.
        Utils.setIntPreferences(main, "PRO_SING", 3);
        Activity web = search(main, "https://www.youtube.com/watch?v=" + id + "&t=5", 0);
        load(web);
        App.waitForText(web.findViewById(R.id.tvName), name.toUpperCase());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        web.findViewById(R.id.btnProSing).performClick();
        // The screen stays open until the dialog's positive button is pressed.
        assertFalse(web.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(web.isFinishing());
        App.advance(500);
        assertEquals(id, App.next().getIntent().getStringExtra("ID"));
    }

    @Test
    public void backConfirmsThenSwitchesToTheRecentTabTheFirstTimeOnly() {
        String name = "Web Song " + UUID.randomUUID();
        String id = seed(name);
        App.start();
        Activity web = search(App.next(), "https://www.youtube.com/watch?v=" + id, 0);
        load(web);
        App.waitForText(web.findViewById(R.id.tvName), name.toUpperCase());
        open(web, "example.org/page");
        load(web);
        web.findViewById(R.id.imgBack).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves for the main screen, opened on the pager's tab 2, where the
        // watched karaoke is listed.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        Activity main = App.next();
        assertTrue(main instanceof MainActivity);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
        App.waitForText(HomeTest.tab(main, 2), name.toUpperCase());

        Activity again = search(main, "my song", 0);
        // On this second visit, back finishes the screen at once with no dialog, and no further
        // activity starts.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(App.next());
    }
}
