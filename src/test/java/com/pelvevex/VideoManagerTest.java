/*
 * Robolectric tests of the media manager screen, driven the way a user would drive it. The helpers
 * put small media files under external storage or into the MediaStore index, then open the screen
 * after routing every AsyncTask through one counted worker thread, so that settle() can wait until
 * background work and its posted results are done. Tabs, rows, option menus and dialogs are
 * reached by their visible text. Each test then checks the files on disk, the tab titles with
 * their counts, row texts or listener events. Tests that need a fresh screen call open() again,
 * which resets the app before starting it.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelvevex.activity.VideoActivity;
import com.pelvevex.activity.VideoManagerActivity;
import com.pelvevex.adapter.PageFragment;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest extends AppCase {
    // a media file written into the device's storage
    static File file(String path) {
        // Paths are relative to the storage root, so "Movies/a.mp4" puts a.mp4 in a folder named
        // Movies, which the folder tab then lists.
        return write(new File(Environment.getExternalStorageDirectory(), path));
    }

    /**
     * Creates any missing parent folders, writes three bytes so the file is not empty, and returns
     * the same File so calls can be chained.
     */
    static File write(File file) {
        // The result of mkdirs is ignored; if the folder cannot be made, the write below throws
        // instead.
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
        return file;
    }

    // a video the device's media index (MediaStore) holds: its row, then its bytes where the row says
    static String mediaStoreVideo(String name) {
        // Only the display name and relative path are given; the provider fills in the DATA column
        // with the file's full path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The inserted row is read back to learn where the provider placed the file;
        // try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // Only the file name is returned, because tests look up rows by the text they show.
            return write(new File(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)))).getName();
        }
    }

    // the screen's background tasks run one after another, as AsyncTask runs them, and are counted
    static final ExecutorService TASKS = Executors.newSingleThreadExecutor();
    /**
     * Counts tasks that were handed over but have not finished. It is raised on the caller's
     * thread before the task is queued, so a task waiting in the queue already counts and settle()
     * cannot see zero too early.
     */
    static final AtomicInteger RUNNING = new AtomicInteger();

    // until the screen's background tasks are done and their results shown
    static void settle() {
        // Both conditions are needed: a task can have finished and still have its result waiting
        // as a message on the main looper.
        App.waitFor(() -> RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    // starts the screen as a fresh process would
    static VideoManagerActivity open(Intent intent) {
        // The executor override is installed after the reset, so every task the new screen starts
        // goes through the counting wrapper.
        App.reset();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            RUNNING.incrementAndGet();
            // A single-thread executor runs tasks one at a time in the order they were submitted,
            // matching AsyncTask's serial default.
            TASKS.execute(() -> {
                try {
                    task.run();
                } finally {
                    // The decrement sits in finally, so a task that throws still lowers the count;
                    // otherwise RUNNING would stay above zero and settle() would never see its
                    // condition met.
                    RUNNING.decrementAndGet();
                }
            });
        });
        // setClass changes the caller's intent in place and returns it, so extras and data set by
        // the caller are kept.
        VideoManagerActivity activity = (VideoManagerActivity) App.open(intent.setClass(RuntimeEnvironment.getApplication(), VideoManagerActivity.class));
        // Waits for the screen's first loading tasks, so tab counts are final before any
        // assertion.
        settle();
        return activity;
    }

    // the tabs' titles, each with its count
    static String titles(VideoManagerActivity activity) {
        StringBuilder titles = new StringBuilder();
        // Assumes the tab view's first child is the strip holding one TextView per tab; any other
        // child type fails the cast.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each title is followed by " | ", including the last one, so two tabs "A (1)" and "B
            // (0)" give "A (1) | B (0) | ".
            titles.append(((TextView) tabs.getChildAt(i)).getText()).append(" | ");
        }
        return titles.toString();
    }

    // selects a tab and returns its list
    static View tab(VideoManagerActivity activity, int page) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(page).performClick();
        // Lets the main looper run the tab change and any fragment transaction before the
        // fragments are searched.
        App.idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast to PageFragment, and the one whose mPage equals the tab index
            // is chosen; if none matches, the method returns null.
            if (((PageFragment) f).mPage == page) {
                return f.getView();
            }
        }
        return null;
    }

    // the row of a list that shows text
    static View row(View list, String text) {
        // The view showing the text is found first, then its parents are followed up to the direct
        // child of a ListView, which is the row. The text must lie inside a ListView, or the walk
        // leaves the view tree and the cast fails.
        View view = App.find(list, text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    // an entry of a row's option menu
    static void option(View list, String name, int label) {
        // The row's option icon opens an AlertDialog list, which becomes the latest alert dialog.
        row(list, name).findViewById(R.id.imgOption).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The entry is found by comparing the dialog's item labels with the string resource; an
        // absent label gives -1, and the getView call below then fails.
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(dialog.getContext().getString(label));
        ListView items = dialog.getListView();
        // The click passes the same value as position and id, so a handler reading either value
        // sees the chosen index.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        App.idle();
    }

    // the first visible text field under view
    static EditText editText(View view) {
        // This is a depth-first search that checks only each field's own visibility, so a visible
        // field inside a hidden group still matches.
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        // The instanceof test in the loop condition makes a view that is not a group skip the loop
        // and return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // types into the latest dialog and confirms it
    static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Assumes the dialog has a visible text field; otherwise editText returns null and setText
        // throws.
        editText(dialog.getWindow().getDecorView()).setText(text);
        // Alert dialogs are confirmed with their positive button; other dialogs are confirmed with
        // their own btnOk view.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            dialog.findViewById(R.id.btnOk).performClick();
        }
        App.idle();
    }

    @Test
    public void tabsListTheMediaByKindAndFolder() {
        file("Movies/a.mp4");
        file("Music/b.mp3");
        // This file lives under DCIM/, so the three files sit in three folders, which matches
        // FOLDERS (3) below.
        String c = mediaStoreVideo("c.mp4");
        VideoManagerActivity activity = open(new Intent());
        // The mp3 is counted under VIDEOS as well: a.mp4, b.mp3 and the MediaStore video make 3.
        assertEquals("PLAYLISTS (0) | VIDEOS (3) | FOLDERS (3) | RECENT (0) | HIDE (0) | ", titles(activity));
        View videos = tab(activity, 1);
        assertNotNull(App.find(videos, "a.mp4"));
        assertNotNull(App.find(videos, c));
        View folders = tab(activity, 2);
        // Opening a folder renames its tab to FOLDERS_ plus the folder name and the count of that
        // folder; imgBack restores the plain title.
        row(folders, "Movies").performClick();
        settle();
        assertTrue(titles(activity).contains("FOLDERS_Movies (1)"));
        assertNotNull(App.find(folders, "a.mp4"));
        folders.findViewById(R.id.imgBack).performClick();
        settle();
        assertTrue(titles(activity).contains("FOLDERS (3)"));
    }

    @Test
    public void searchNarrowsTheOpenTab() {
        file("Movies/a.mp4");
        file("Music/b.mp3");
        // the device turns first: the pages it restores follow the search too
        VideoManagerActivity activity = (VideoManagerActivity) App.recreate(open(new Intent()));
        View videos = tab(activity, 1);
        ((EditText) activity.findViewById(R.id.tvName)).setText("b.m");
        // The clock moves on one second before settling, so any work the text change posts with a
        // delay gets its turn.
        App.advance(1000);
        settle();
        // "b.m" matches b.mp3 only, so the count drops from 2 to 1.
        assertTrue(titles(activity).contains("VIDEOS (1)"));
        assertNull(App.find(videos, "a.mp4"));
        assertNotNull(App.find(videos, "b.mp3"));
        // a swipe to another tab drops it
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // A fake drag started and ended with no movement is enough to clear the search box, as the
        // assertion shows.
        pager.beginFakeDrag();
        pager.endFakeDrag();
        assertEquals("", ((EditText) activity.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void playingAnItemOpensItsVideoAndTheCamera() {
        File a = file("Movies/a.mp4");
        ArrayList<String> events = new ArrayList<>();
        // Each event's data is cast to String[] and joined with commas, so an event
        // {"ChangeState","2"} is recorded as "ChangeState,2".
        GlobalUtils.mListener = data -> events.add(String.join(",", (String[]) data));
        // Turns recording on and gives the shadow camera one camera and a 720p profile, so the
        // video screen can set up its recorder.
        Utils.setBooleanPreferences(RuntimeEnvironment.getApplication(), "RECORD_VIDEO", true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
        String out = new File(Environment.getExternalStorageDirectory(), "take").getPath();
        // STATE and PATH travel with the intent; the expected events below echo the 2 and append
        // ".mp4" to PATH.
        VideoManagerActivity activity = open(new Intent().putExtra("STATE", 2).putExtra("PATH", out));
        row(tab(activity, 1), "a.mp4").performClick();
        // Clicking the row finishes the manager and starts VideoActivity, which is built from that
        // started intent.
        assertTrue(activity.isFinishing());
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        VideoActivity video = controller.get();
        VideoView videoView = video.findViewById(R.id.videoView);
        assertEquals(a.getPath(), shadowOf(videoView).getVideoPath());
        // the host's part: the surface is made, the video gets ready
        video.surfaceCreated(((SurfaceView) video.findViewById(R.id.surfaceview)).getHolder());
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        // the video plays, the camera records the take, and the caller learns where it went
        controller.pause().stop().destroy();
        assertEquals("[ChangeState,2, ChangeState,100," + out + ".mp4]", events.toString());
        // A fresh screen counts the played item under RECENT.
        assertTrue(titles(open(new Intent())).contains("RECENT (1)"));
    }

    @Test
    public void renameShowsTheNewNameAndMovesAFolder() {
        file("Movies/a.mp4");
        file("Movies/sub/c.mp4");
        VideoManagerActivity activity = open(new Intent());
        option(tab(activity, 1), "a.mp4", R.string.rename);
        // Renaming a file changes only the name shown: after the folder rename below, the file on
        // disk is still a.mp4.
        type("Intro");
        settle();
        assertNotNull(App.find(tab(activity, 1), "Intro"));
        option(tab(activity, 2), "Movies", R.string.rename);
        type("Clips");
        settle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Clips/a.mp4").exists());
        // The fresh screen checks that both renames survive a new start and not only in the
        // running screen.
        activity = open(new Intent());
        assertNotNull(App.find(tab(activity, 2), "Clips"));
        assertNotNull(App.find(tab(activity, 1), "Intro"));
        // the subfolder moved with it
        option(tab(activity, 2), "sub", R.string.rename);
        type("Deep");
        settle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Clips/Deep/c.mp4").exists());
    }

    @Test
    public void deleteRemovesTheFileOrTheFolder() {
        File a = file("Movies/a.mp4");
        File b = file("Music/b.mp3");
        VideoManagerActivity activity = open(new Intent());
        // b is selected and shared while a's delete waits its turn
        CountDownLatch busy = new CountDownLatch(1);
        TASKS.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The delete of a.mp4 stays queued while select mode is used to select b.mp3 and share it.
        option(tab(activity, 1), "a.mp4", R.string.delete);
        activity.findViewById(R.id.imgSelect).performClick();
        row(tab(activity, 1), "b.mp3").performClick();
        activity.findViewById(R.id.imgShare).performClick();
        // Releasing the latch lets the queued delete run; settle() then waits for it, because that
        // task is counted.
        busy.countDown();
        settle();
        assertFalse(a.exists());
        // b.mp3 survives, so selecting and sharing it while a delete was pending did not delete
        // it.
        assertTrue(b.exists());
        option(tab(activity, 2), "Music", R.string.delete);
        settle();
        // Deleting the Music folder removes the file inside it, which brings VIDEOS to 0.
        assertFalse(b.exists());
        assertTrue(titles(activity).contains("VIDEOS (0)"));
    }

    @Test
    public void hiddenFilesWaitBehindAPassword() {
        File a = file("Movies/a.mp4");
        VideoManagerActivity activity = open(new Intent());
        option(tab(activity, 1), "a.mp4", R.string.hide);
        settle();
        // Hiding appends ".hv" to the file name, and the hidden file leaves the VIDEOS count.
        assertTrue(new File(a.getPath() + ".hv").exists());
        assertTrue(titles(activity).contains("VIDEOS (0)"));
        // Tab index 4 is HIDE.
        View hidden = tab(activity, 4);
        row(hidden, "a.mp4").performClick();
        // After this first entry, the lock button hides the tab again; "0000" then leaves it
        // hidden and "1234" shows it, so the first entry became the password.
        type("1234");
        settle();
        View lock = hidden.findViewById(R.id.imgBack);
        lock.performClick();
        assertEquals(View.GONE, lock.getVisibility());
        row(hidden, "a.mp4").performClick();
        type("0000");
        assertEquals(View.GONE, lock.getVisibility());
        row(hidden, "a.mp4").performClick();
        type("1234");
        settle();
        assertEquals(View.VISIBLE, lock.getVisibility());
        option(hidden, "a.mp4", R.string.unhide);
        settle();
        // Unhiding restores the original name and the VIDEOS count.
        assertTrue(a.exists());
        assertTrue(titles(activity).contains("VIDEOS (1)"));
    }

    // the playlist chooser's entry named name
    static void choose(String name) {
        // Idles first so the chooser dialog is showing, then picks the entry by its text within
        // that dialog's list.
        App.idle();
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name).performClick();
        App.idle();
    }

    @Test
    public void aPlaylistIsMadeAddedToRenamedAndTrimmed() {
        File a = file("Movies/a.mp4");
        file("Music/b.mp3");
        VideoManagerActivity activity = open(new Intent());
        option(tab(activity, 1), "a.mp4", R.string.add_to_playlist);
        // "New playlist" leads to a name dialog; the second add below picks the playlist by its
        // name instead.
        choose("New playlist");
        type("Party");
        settle();
        option(tab(activity, 1), "b.mp3", R.string.add_to_playlist);
        choose("Party");
        settle();
        View playlists = tab(activity, 0);
        option(playlists, "Party", R.string.rename);
        type("Mix");
        settle();
        row(playlists, "Mix").performClick();
        settle();
        // Opening a playlist renames its tab to PLAYLISTS_ plus the playlist name and its item
        // count.
        assertTrue(titles(activity).contains("PLAYLISTS_Mix (2)"));
        option(playlists, "a.mp4", R.string.delete);
        settle();
        assertTrue(titles(activity).contains("PLAYLISTS_Mix (1)"));
        // Deleting from a playlist removes only the entry; the file stays on disk.
        assertTrue(a.exists());
    }

    @Test
    public void propertiesShowTheFile() {
        File a = file("Movies/a.mp4");
        VideoManagerActivity activity = open(new Intent());
        option(tab(activity, 1), "a.mp4", R.string.properties);
        // The properties message includes "Path: " followed by the file's full path.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Path: " + a.getPath()));
    }

    // the count a group's row shows
    static String count(View list, String name) {
        // Group rows show their item count in the tvDate view.
        return ((TextView) row(list, name).findViewById(R.id.tvDate)).getText().toString();
    }

    @Test
    public void selectedItemsGoToTheFavoritesAndAPlaylist() {
        file("Movies/a.mp4");
        file("Music/b.mp3");
        VideoManagerActivity activity = open(new Intent());
        View videos = tab(activity, 1);
        activity.findViewById(R.id.imgSelect).performClick();
        row(videos, "a.mp4").performClick();
        row(videos, "b.mp3").performClick();
        activity.findViewById(R.id.imgAddToFavorite).performClick();
        settle();
        // Adding to favorites ends select mode, hiding the selection bar, and the Favorite group
        // counts both items.
        assertEquals(View.GONE, activity.findViewById(R.id.llSelect).getVisibility());
        assertEquals("2", count(tab(activity, 0), "Favorite"));
        // one item's own menu adds that item alone
        option(tab(activity, 1), "a.mp4", R.string.add_to_playlist);
        choose("New playlist");
        type("Solo");
        settle();
        assertEquals("1", count(tab(activity, 0), "Solo"));
        videos = tab(activity, 1);
        activity.findViewById(R.id.imgSelect).performClick();
        row(videos, "b.mp3").performClick();
        // The bar's playlist button adds the selected b.mp3 to Solo, which raises Solo from 1 to
        // 2.
        activity.findViewById(R.id.imgAddToPlaylist).performClick();
        choose("Solo");
        settle();
        assertEquals("2", count(tab(activity, 0), "Solo"));
    }

    @Test
    public void allSelectedItemsAreSharedOrDeleted() {
        File a = file("Movies/a.mp4");
        File b = file("Music/b.mp3");
        VideoManagerActivity activity = open(new Intent());
        tab(activity, 1);
        activity.findViewById(R.id.imgSelect).performClick();
        activity.findViewById(R.id.imgSelectAll).performClick();
        activity.findViewById(R.id.imgShare).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT holds the send intent, with one stream
        // for each selected file.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        activity.findViewById(R.id.imgSelect).performClick();
        activity.findViewById(R.id.imgSelectAll).performClick();
        // Select all, then delete, removes both files.
        activity.findViewById(R.id.imgDelete).performClick();
        settle();
        assertFalse(a.exists() || b.exists());
        activity.findViewById(R.id.imgSelect).performClick();
        // While in select mode, back leaves select mode instead of finishing the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.llSelect).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theOtherControlsHandTheFilesOn() {
        File a = file("Movies/a.mp4");
        ArrayList<String> events = new ArrayList<>();
        GlobalUtils.mListener = data -> events.add(String.join(",", (String[]) data));
        VideoManagerActivity activity = open(new Intent());
        View videos = tab(activity, 1);
        option(videos, "a.mp4", R.string.open_with);
        // Open with and share both start choosers; the inner intents carry ACTION_VIEW and
        // ACTION_SEND.
        assertEquals(Intent.ACTION_VIEW, ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        option(videos, "a.mp4", R.string.share);
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        option(videos, "a.mp4", R.string.add_to_favorite);
        settle();
        assertEquals("1", count(tab(activity, 0), "Favorite"));
        // ADD BEAT: a picked audio file joins the library
        File beat = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "beat.mp3"));
        activity.findViewById(R.id.tvStreamNetwork).performClick();
        // Answers the picker's request with the beat file's URI, as the picker activity would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(beat)));
        settle();
        assertNotNull(App.find(tab(activity, 1), "beat.mp3"));
        activity.findViewById(R.id.imgSetting).performClick();
        // Pressing the setting button hides it.
        assertEquals(View.GONE, activity.findViewById(R.id.imgSetting).getVisibility());
        // the menu button switches the rows to the short list and opens the screen again
        activity.findViewById(R.id.imgMenu).performClick();
        // The new screen instance started by the menu button is taken from App.next.
        VideoManagerActivity list = (VideoManagerActivity) App.next();
        settle();
        // In the short list, rows hide their size view.
        assertEquals(View.GONE, row(tab(list, 1), "a.mp4").findViewById(R.id.tvSize).getVisibility());
        list.onBackPressed();
        assertTrue(list.isFinishing());
        // Over the whole test, the listener received only this one event.
        assertEquals("[TurnOffKaraoke,100,unknow]", events.toString());
    }

    @Test
    public void aMediaFileOpensTheScreenAndJoinsTheLibrary() {
        // outside the storage the screen walks: only the intent names it
        File song = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp4"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "video/mp4");
        // The manifest's intent filter makes VideoManagerActivity the first match for a video/mp4
        // view intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0).get(0);
        assertEquals(VideoManagerActivity.class.getName(), info.activityInfo.name);
        VideoManagerActivity activity = open(view);
        assertNotNull(App.find(tab(activity, 1), "song.mp4"));
        // The intent's file becomes the current item, with its path in mDir.
        assertEquals(song.getPath(), GlobalUtils.getInstance().mCurrentItem.mDir);
    }
}
