/*
 * Covers the home screen's tabs, drawer and row actions. Helpers first seed the backend with
 * counted karaokes, users' posts and uploaded songs; then the tests open home, switch the
 * ViewPager to a tab and wait for rows by their text. They check which tab lists what and what a
 * click or long press launches. They also check which preferences the drawer's sort, time and
 * country choices write, and what deleting a row removes from the list, the database or the disk.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.activity.ActionNotiActivity;
import com.pelvevex.activity.CreatePostActivity;
import com.pelvevex.activity.EditKaraokeActivity;
import com.pelvevex.activity.KaraokeInfoActivity;
import com.pelvevex.activity.SingOfflineActivity;
import com.pelvevex.activity.SongActivity;
import com.pelvevex.activity.UserListActivity;
import com.pelvevex.activity.UserMessageActivity;
import com.pelvevex.activity.UserProfileActivity;
import com.pelvevex.adapter.HomeFragmentAdapter;
import com.pelvevex.data.AddData;
import com.pelvevex.data.SelectData;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppCase {
    /**
     * Prefix for the song API; the action name is appended, as in SONG plus "upload".
     */
    static final String SONG = "http://api.example/karaoke/api/a_song.php?action=";

    // opens a home tab and returns its list
    static RecyclerView tab(Activity main, int position) {
        ViewPager pager = main.findViewById(R.id.vpMain);
        // idle lets the pager attach the page before its fragment's rvMain is read.
        pager.setCurrentItem(position);
        App.idle();
        return ((HomeFragmentAdapter) pager.getAdapter()).getFragment(position).rvMain;
    }

    // a karaoke the backend knows, counted as the karaoke screen counts a view
    static String karaoke(String name) {
        // Equal names give equal ids.
        String id = "y" + Math.abs(name.hashCode());
        App.post("http://api.example/api/a_karaoke.php", MakeParamsHttp.count_karaoke(new String[]{id, name, "", "", ""}));
        return id;
    }

    // a song uploaded by a new user; returns the user's json
    static String song(String user, String title) throws Exception {
        // A fresh email registers a new user each time; the user's id, parsed from the reply, owns
        // the upload.
        String json = App.post(AccountTest.USER + "register", MakeParamsHttp.makeRegisterJson(new String[]{AccountTest.newEmail(), "pw", "normal", user}));
        File file = File.createTempFile("take", ".mp3");
        // Opening and at once closing the stream leaves an empty mp3 to upload.
        new FileOutputStream(file).close();
        App.upload(SONG + "upload", MakeParamsHttp.upload_song(new String[]{ParseJsonHttp.parseUser(json).id, "yt1", title, "", "post", ""}), file.getPath());
        return json;
    }

    static Activity home() {
        App.start();
        return App.next();
    }

    static View row(View list, String text) {
        // Waits for the text, then climbs to the direct child of the RecyclerView so that clicks
        // and heights apply to the whole row.
        View view = App.waitForText(list, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void karaokeTabShowsTheCountedKaraokes() {
        String name = "Song " + UUID.randomUUID();
        karaoke(name);
        // Tab 3 lists the karaokes the backend has counted.
        App.waitForText(tab(home(), 3), name);
    }

    @Test
    public void feedTabsShowMyPostsAndEverybodys() {
        String mine = "mine " + UUID.randomUUID();
        String theirs = "theirs " + UUID.randomUUID();
        String me = ParseJsonHttp.parseUser(AccountTest.loggedIn("Me")).id;
        App.post("http://karaoke-api.example/karaoke/api/a_post.php?action=insert_user_post", MakeParamsHttp.insert_user_post(me, me, mine, 0, "", "", ""));
        String other = ParseJsonHttp.parseUser(App.post(AccountTest.USER + "register", MakeParamsHttp.makeRegisterJson(new String[]{AccountTest.newEmail(), "pw", "normal", "Other"}))).id;
        App.post("http://karaoke-api.example/karaoke/api/a_post.php?action=insert_user_post", MakeParamsHttp.insert_user_post(other, other, theirs, 0, "", "", ""));
        Activity main = home();
        // Tab 0 holds only my posts and tab 1 everybody's, so the other user's post must be absent
        // from the first and present in the second.
        App.waitForText(tab(main, 0), mine);
        assertNull(App.find(tab(main, 0), theirs));
        App.waitForText(tab(main, 1), theirs);
        // items whose parse failed before their time are still sorted
        assertEquals(2, ParseJsonHttp.parseUserPostAndSong("[{\"type\":\"song\"},{\"type\":\"user_post\"}]", true).size());
    }

    @Test
    public void myRecordTabNamesRecordingsFromTheServerAndCollapses() throws Exception {
        String name = "Rec " + UUID.randomUUID();
        String id = karaoke(name);
        new File(KeyUtils.RECORD_FOLDER).mkdirs();
        // An empty wav is enough: the tab takes the title from the server by the id in the file
        // name and shows it upper-cased.
        new FileOutputStream(KeyUtils.RECORD_FOLDER + id + "_12-10-21-00.wav").close();
        RecyclerView list = tab(home(), 2);
        // PAGE_LIST[10], upper-cased, is the recordings section's header.
        View header = row(list, KeyUtils.PAGE_LIST[10].toUpperCase());
        App.waitForText(list, name.toUpperCase());
        header.performClick();
        App.idle();
        // Collapsing keeps the row in the adapter but lays it out with zero height.
        assertEquals(0, row(list, name.toUpperCase()).getHeight());
    }

    @Test
    public void aFavouriteKaraokeShowsInMyFavouritesAndIsDeletedThere() {
        String name = "Fav " + UUID.randomUUID();
        karaoke(name);
        Activity main = home();
        // Favouriting on tab 3 puts the karaoke under the PAGE_LIST[9] header of tab 2.
        row(tab(main, 3), name).findViewById(R.id.imgGMFav).performClick();
        RecyclerView list = tab(main, 2);
        row(list, KeyUtils.PAGE_LIST[9].toUpperCase());
        int rows = list.getAdapter().getItemCount();
        row(list, name.toUpperCase()).findViewById(R.id.imgDelete).performClick();
        App.idle();
        // Deleting there removes exactly one row, and SelectData.getFavItems then returns nothing.
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        assertTrue(SelectData.getFavItems("").isEmpty());
    }

    @Test
    public void aKaraokeWithAnApostropheIsKeptOnceAndFoundAsAFavourite() {
        // home() runs first so the app is started before AddData and SelectData are used directly.
        home();
        KaraokeModel item = new KaraokeModel();
        item.mTitle = "Don't Stop";
        // Adding the same item twice must keep a single row even though the title contains an
        // apostrophe.
        AddData.addKaraoke(item, 0);
        AddData.addKaraoke(item, 0);
        AddData.updateFav(item.mID, item.mTitle, 1);
        assertEquals(1, SelectData.getItems("").size());
        // A lower-case query that contains the apostrophe still finds the favourite.
        assertEquals(1, SelectData.getFavItems("don't").size());
    }

    // picks a row of the list dialog shown last
    static void choose(int position) {
        // The first ListView under the dialog's decor view is its item list; performItemClick with
        // a null view passes the position as the id too.
        ListView list = App.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, position, position);
        App.idle();
    }

    @Test
    public void singersSongsTopSingersAndTheSort() throws Exception {
        String title = "Cover " + UUID.randomUUID();
        String user = "Singer " + UUID.randomUUID();
        song(user, title);
        Activity main = home();
        // Tab 6 lists the new singer and tab 4 lists the uploaded song.
        App.waitForText(tab(main, 6), user);
        RecyclerView list = tab(main, 4);
        App.waitForText(list, title);
        TextView sort = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvSortTop);
        sort.performClick();
        // Row 1 of the sort dialog stores count_like under SORT_TOP and relabels the header as
        // most liked; the list reloads and still shows the song.
        choose(1);
        assertEquals("count_like", Utils.getStringPref(main, "SORT_TOP"));
        assertEquals(main.getString(R.string.most_like), sort.getText().toString());
        App.waitForText(list, title);
    }

    @Test
    public void searchSuggestsAndSearchesTheKaraokeTab() {
        Activity main = home();
        RecyclerView list = tab(main, 3);
        AutoCompleteTextView search = main.findViewById(R.id.etAMSearchContent);
        search.setText("Amazing");
        // The search waits for more than one suggestion from the typed text before the search
        // action fires.
        App.waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 1);
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        App.waitForText(list, "AMAZING GRACE");
        // The search term is logged in the SEARCH_LOG array preference.
        assertTrue(Utils.getArrayPref(main, "SEARCH_LOG").contains("Amazing"));
    }

    @Test
    public void timeAndCountryFiltersAreKeptAndReload() {
        String name = "Filter " + UUID.randomUUID();
        karaoke(name);
        Activity main = home();
        RecyclerView list = tab(main, 3);
        App.waitForText(list, name);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.tvTime).performClick();
        // Time row 3 stores week under TIME3, and the karaoke counted moments ago still shows
        // after the reload.
        choose(3);
        assertEquals("week", Utils.getStringPref(main, "TIME3"));
        App.waitForText(list, name);
        header.findViewById(R.id.tvCountry).performClick();
        // Country row 1 sets a non-empty label, and after the reload the karaoke no longer shows.
        choose(1);
        assertTrue(((TextView) header.findViewById(R.id.tvCountry)).getText().length() > 0);
        App.waitFor(() -> App.find(list, name) == null);
    }

    @Test
    public void homeControlsOpenTheirScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String name = "Sing " + UUID.randomUUID();
        karaoke(name);
        AccountTest.loggedIn("Hal");
        Activity main = home();
        // controls[i] must launch screens[i]; both arrays hold six entries in matching order.
        int[] controls = {R.id.tvFollowers, R.id.tvWriteAPost, R.id.rlActionNoti, R.id.rlMessage, R.id.tvSingOffline, R.id.imgIcon};
        Class<?>[] screens = {UserListActivity.class, CreatePostActivity.class, ActionNotiActivity.class, UserMessageActivity.class,
                SingOfflineActivity.class, UserProfileActivity.class};
        for (int i = 0; i < controls.length; i++) {
            main.findViewById(controls[i]).performClick();
            // getNextStartedActivity consumes each launch, so every check reads the one made by
            // the latest click.
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        row(tab(main, 3), name).performClick();
        assertEquals(KaraokeInfoActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerSaysNoVideoAndOffersTheBackground() {
        Activity main = home();
        // Waits until the IMAGE preference is non-empty before using the drawer.
        App.waitFor(() -> !Utils.getStringPref(main, "IMAGE").equals(""));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.tvWatchAVideo).performClick();
        // With no video available, the watch button answers with the no-video toast.
        App.waitFor(() -> main.getString(R.string.there_is_currently_no_video).equals(ShadowToast.getTextOfLatestToast()));
        header.findViewById(R.id.tvDownload).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The download button starts an activity whose data string contains /high/.
        assertTrue(view.getDataString().contains("/high/"));
    }

    static String started() {
        // Consumes the next started activity and returns its class name.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aKaraokeRowsLongPressMenuRecords() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String name = "Menu " + UUID.randomUUID();
        karaoke(name);
        Activity main = home();
        App.longPress(row(tab(main, 3), name));
        // A long press opens the row's menu without launching anything; menu row 1 sets IS_RECORD
        // and opens the karaoke's info screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        choose(1);
        assertTrue(Utils.getBooleanPreferences(main, "IS_RECORD"));
        assertEquals(KaraokeInfoActivity.class.getName(), started());
    }

    @Test
    public void aRecordingRowOpensTheEditorAndIsDeleted() throws Exception {
        String name = "Take " + UUID.randomUUID();
        File take = new File(KeyUtils.RECORD_FOLDER + karaoke(name) + "_12-10-21-00.wav");
        take.getParentFile().mkdirs();
        new FileOutputStream(take).close();
        Activity main = home();
        RecyclerView list = tab(main, 2);
        // a long press opens the row's menu alone
        App.longPress(row(list, name.toUpperCase()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row(list, name.toUpperCase()).performClick();
        // A plain click on a recording row opens the editor.
        assertEquals(EditKaraokeActivity.class.getName(), started());
        int rows = list.getAdapter().getItemCount();
        row(list, name.toUpperCase()).findViewById(R.id.imgDelete).performClick();
        App.idle();
        // The delete button removes the row and also the wav on disk.
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        assertTrue(!take.exists());
    }

    @Test
    public void aSongRowOpensTheSongAndItsSingerDeletesIt() throws Exception {
        String title = "Own " + UUID.randomUUID();
        // The registration json that song() returns is stored under this preference key before
        // home starts, so the same user who uploaded the song deletes it below.
        Utils.setStringPref(RuntimeEnvironment.getApplication(), "afggfhgfhtytrtrnh", song("Ida", title));
        Activity main = home();
        RecyclerView list = tab(main, 4);
        row(list, title).performClick();
        assertEquals(SongActivity.class.getName(), started());
        int rows = list.getAdapter().getItemCount();
        row(list, title).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The delete is confirmed with btnOk, and the wait lasts until the backend's newest-songs
        // list no longer contains the title.
        App.waitFor(() -> !App.post(SONG + "get_new_songs", MakeParamsHttp.get_new_songs(new String[]{"0", "", "", "", ""})).contains(title));
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }
}
