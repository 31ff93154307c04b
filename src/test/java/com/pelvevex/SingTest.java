/*
 * Tests singing to a karaoke: its info screen with the songs sung to it, the player screens
 * YoutubeActivity and YoutubeOldActivity, the voice and camera recorders, the confirm dialog's
 * options, view counting, reporting and uploading. karaoke() registers a karaoke on the test
 * server, openInfo() grants the permissions and opens its info from home tab 3, play() taps the
 * thumbnail, leave() backs out and drives the lifecycle, and takes() lists the files a take leaves
 * in the record folder. Private fields of the app's screens are read by reflection through
 * field(). mMain is set by openInfo() or by a test itself and is needed by backHome() and
 * openTake(), so these come after it.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.youtube.player.YouTubePlayer;
import com.pelvevex.activity.EditKaraokeActivity;
import com.pelvevex.activity.YoutubeActivity;
import com.pelvevex.activity.YoutubeOldActivity;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.UUID;


// Singing to a karaoke from its row on home tab 3: its info screen, the YouTube player screens and the recorder.
@RunWith(RobolectricTestRunner.class)
public class SingTest extends AppCase {
    /**
     * The endpoint listing the songs sung to a karaoke, by its YouTube id.
     */
    private static final String SONGS_BY_YT = "http://api.example/karaoke/api/a_song.php?action=get_new_songs_by_yt_id";
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The home screen the current test opened; null until then.
     */
    private Activity mMain;

    /**
     * Upper case keeps the name equal to what lists show; the UUID keeps it unique.
     */
    private static String newName() {
        return "SONG " + UUID.randomUUID().toString().toUpperCase();
    }

    // a karaoke the server has counted, so that home tab 3 lists it; returns its YouTube id
    private static String karaoke(String name) {
        // The id is "yt" plus the hex hash: a hash of 255 gives "ytff", and a negative hash gives
        // eight digits, -1 giving "ytffffffff".
        String id = "yt" + Integer.toHexString(name.hashCode());
        App.post("http://api.example/api/a_karaoke.php", MakeParamsHttp.count_karaoke(new String[]{id, name, "", "", ""}));
        return id;
    }

    // from the launcher, the karaoke's row on home tab 3 tapped: its info screen
    private Activity openInfo(String name) {
        // Granted up front so recording and camera paths run without a permission request.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        App.start();
        mMain = App.next();
        return tap(HomeTest.tab(mMain, 3), name);
    }

    // taps the row of a home list that shows the text: the screen it opens
    private static Activity tap(View list, String text) {
        // Waiting first ensures the row exists; findContainingItemView climbs from the matching
        // text view to its row.
        App.waitForText(list, text);
        ((RecyclerView) list).findContainingItemView(App.find(list, text)).performClick();
        return App.next();
    }

    // the big thumbnail tapped: the video plays (the REC timer and the audio engine run on the wall clock)
    private static Activity play(Activity info) throws InterruptedException {
        info.findViewById(R.id.cvYoutube).performClick();
        Activity player = App.next();
        Thread.sleep(300);
        // Idling after the sleep runs the work the wall-clock threads posted to the main looper.
        App.idle();
        return player;
    }

    // the YouTube stand-in's player of a player screen: the user's taps on the video reach it
    private static YouTubePlayer player(Activity activity) throws Exception {
        // The private mYTPlayer field of the screen.
        return (YouTubePlayer) field(activity, "mYTPlayer");
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, so a field
        // declared in a parent throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    // back pressed on the player, which then goes away
    private static void leave(Activity player) {
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Finishing alone does not run the later callbacks here, so pause, stop and destroy are
        // driven in that order; what the tests check next happens in them.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(player);
        system.callActivityOnStop(player);
        system.callActivityOnDestroy(player);
        App.idle();
    }

    // the home screen shown again when the screens above it are gone
    private void backHome() {
        App.back(mMain);
    }

    // sings the karaoke with the voice recorded and leaves the player: the confirm dialog asks what to do with the take
    private Activity record(String name) throws Exception {
        Activity info = openInfo(name);
        info.findViewById(R.id.sRecord).performClick();
        leave(play(info));
        return info;
    }

    /**
     * Clicks an item of the latest alert dialog by index: the tests use 0 for save and edit, 1 for
     * just save and 2 for delete.
     */
    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        App.idle();
    }

    // the karaoke's takes in the record folder
    private static File[] takes(String id) {
        // Takes start with the karaoke id and "_"; listFiles gives null when the folder is
        // missing, which becomes an empty array.
        File[] files = new File(KeyUtils.RECORD_FOLDER).listFiles((dir, file) -> file.startsWith(id + "_"));
        return files == null ? new File[0] : files;
    }

    // a kept take as step 5's editor leaves it (the raw take gone, <take>edittt.mp3 made), opened from home tab 2: its info screen
    private Activity openTake(String name, String id) throws Exception {
        record(name);
        choose(1);
        // Assumes the single take just saved.
        File wav = takes(id)[0];
        Files.move(wav.toPath(), new File(wav.getPath().replace(".wav", "edittt.mp3")).toPath());
        backHome();
        return tap(HomeTest.tab(mMain, 2), name);
    }

    // a song a user sang to a karaoke, uploaded as the app uploads (multipart with the file)
    private static void upload(String user, String ytId, String name, String postTitle) throws IOException {
        // An empty temp file stands for the sung take.
        File take = File.createTempFile("take", ".mp3");
        App.upload("http://api.example/karaoke/api/a_song.php?action=upload",
                MakeParamsHttp.upload_song(new String[]{user, ytId, name, "", postTitle, ""}), take.getPath());
    }

    private static String register() {
        // A random e-mail registers a fresh user; the reply is JSON text holding the new id.
        return App.post("http://api.example/karaoke/api/a_user.php?action=register",
                MakeParamsHttp.makeRegisterJson(new String[]{UUID.randomUUID() + "@mail.example", "secret", "normal", "Singer"}));
    }

    // the view count in the server's karaoke list (home tab 3's), -1 when it is not listed
    private static int views(String id) {
        try {
            // The list the test server returns for these parameters, in which each entry carries
            // yt_id and size.
            JSONArray list = new JSONArray(App.post("http://api.example/api/a_karaoke.php", MakeParamsHttp.get_songs(new String[]{"0", "", ""})));
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("yt_id").equals(id)) {
                    return list.getJSONObject(i).getInt("size");
                }
            }
            return -1;
        } catch (JSONException e) {
            // The checked exception is wrapped so callers can use views() inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static void pick(int item) {
        // Unlike choose(), the dialog's content is a ListView clicked by position.
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        shadowOf(list).performItemClick(item);
        App.idle();
    }

    @Test
    public void infoListsTheSongsSungToItPageByPageByTimeAndSortAndOpensTheNextSong() throws Exception {
        String next = newName();
        String name = newName();
        karaoke(next);
        String id = karaoke(name);
        String user = new JSONObject(register()).getString("id");
        for (int i = 1; i <= 26; i++) {
            // Twenty-six uploads titled "take 01" to "take 26" by the %02d format.
            upload(user, id, name, String.format("take %02d", i));
        }
        // The first entry of the list returned for these parameters gets one like below, so the
        // most-liked sort can lift it.
        String oldest = new JSONArray(App.post(SONGS_BY_YT, MakeParamsHttp.get_new_songs_yt_id(new String[]{"25", id, "", ""}))).getJSONObject(0).getString("id");
        App.post("http://api.example/karaoke/api/a_song.php?action=update_item", MakeParamsHttp.updateButtonJson(new String[]{"plus", "count_like", oldest}));

        Activity info = openInfo(name);
        RecyclerView songs = info.findViewById(R.id.rvSong);
        App.waitForText(songs, "take 26");
        // The first page shows 25 songs.
        assertEquals(25, songs.getAdapter().getItemCount());
        songs.scrollBy(0, 100000);
        // Scrolling to the end loads the 26th.
        App.waitFor(() -> songs.getAdapter().getItemCount() == 26);

        info.findViewById(R.id.btnSortTop).performClick();
        // The second sort option brings the liked "take 01" to the top row.
        pick(1);
        App.waitFor(() -> songs.getLayoutManager().findViewByPosition(0) != null
                && App.find(songs.getLayoutManager().findViewByPosition(0), "take 01") != null);
        assertEquals(info.getString(R.string.most_like), ((TextView) info.findViewById(R.id.btnSortTop)).getText().toString());
        info.findViewById(R.id.btnTimeTop).performClick();
        pick(1);
        // Changing the time filter reloads from the first page of 25.
        App.waitFor(() -> songs.getAdapter().getItemCount() == 25);
        assertEquals(info.getString(R.string.time_year), ((TextView) info.findViewById(R.id.btnTimeTop)).getText().toString());

        // The next-song panel offers the other karaoke.
        assertNotNull(App.find(info.findViewById(R.id.fmNextSong), next));
        info.findViewById(R.id.cvNextSongImage).performClick();
        assertTrue(info.isFinishing());
        // Tapping it finishes this info screen and opens the next karaoke's, named in the NAME
        // extra.
        assertEquals(next, App.next().getIntent().getStringExtra("NAME"));
    }

    // a fragment that a saved state can't bring back: it has no constructor without arguments
    public static class Unrestorable extends Fragment {
        /**
         * With only this constructor the fragment manager cannot rebuild it from a saved state.
         */
        public Unrestorable(int unused) {
        }
    }

    // the device turns while the info screen holds such a fragment: the screen is made again all the same
    @Test
    public void infoIsMadeAgainFromASavedStateItsParentCantRestore() {
        String name = newName();
        karaoke(name);
        FragmentActivity info = (FragmentActivity) openInfo(name);
        // commitNow adds the fragment at once, so it is in the state saved when recreating.
        info.getSupportFragmentManager().beginTransaction().add(new Unrestorable(0), "unrestorable").commitNow();
        Activity again = App.recreate(info);
        // The rebuilt screen still shows the karaoke's name in tvTime.
        assertEquals(name, ((TextView) again.findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void aTakeIsRecordedWhileTheVideoPlaysAndJustSaveShowsItOnMyRecords() throws Exception {
        String name = newName();
        String id = karaoke(name);
        Activity info = openInfo(name);
        info.findViewById(R.id.sRecord).performClick();
        Activity player = play(info);
        View rec = player.findViewById(R.id.rlRec);
        // REC shows while recording and the video plays.
        assertEquals(View.VISIBLE, rec.getVisibility());
        player(player).pause();
        App.idle();
        // Pausing the video hides REC, and playing shows it again.
        assertEquals(View.GONE, rec.getVisibility());
        player(player).play();
        App.idle();
        assertEquals(View.VISIBLE, rec.getVisibility());
        leave(player);

        // Just save keeps the take and finishes the info screen.
        choose(1);
        assertTrue(info.isFinishing());
        assertEquals(1, takes(id).length);
        // The kept raw take is a .wav.
        assertTrue(takes(id)[0].getName().endsWith(".wav"));
        backHome();
        App.waitForText(HomeTest.tab(mMain, 2), name);
    }

    @Test
    public void saveAndEditOpensTheEditorOnTheTake() throws Exception {
        String name = newName();
        String id = karaoke(name);
        Activity info = record(name);
        choose(0);
        // The editor starts after a delay, so the looper clock moves 500 ms.
        App.advance(500);
        assertTrue(info.isFinishing());
        Intent editor = shadowOf(mApp).getNextStartedActivity();
        assertEquals(EditKaraokeActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is handed the take through GlobalUtils' current item.
        assertEquals(takes(id)[0].getPath(), GlobalUtils.getInstance().mCurrentItem.mDir);
    }

    @Test
    public void deleteInTheConfirmDialogDropsTheTake() throws Exception {
        String name = newName();
        String id = karaoke(name);
        Activity info = record(name);
        choose(2);
        assertTrue(info.isFinishing());
        // Delete leaves no file for the karaoke.
        assertEquals(0, takes(id).length);
    }

    @Test
    public void withoutRecordTheVoiceIsOnlyMonitored() throws Exception {
        String name = newName();
        String id = karaoke(name);
        Activity player = play(openInfo(name));
        assertEquals(View.GONE, player.findViewById(R.id.rlRec).getVisibility());
        leave(player);
        // Without recording there is no dialog and no take.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, takes(id).length);
    }

    @Test
    public void theCameraRecordsAVideoOfTheSingerAlongTheVoice() throws Exception {
        String name = newName();
        String id = karaoke(name);
        CameraManager cameras = (CameraManager) mApp.getSystemService(Context.CAMERA_SERVICE);
        // Adds camera "0" so the camera manager has one to open.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Activity info = openInfo(name);
        info.findViewById(R.id.sRecord).performClick();
        info.findViewById(R.id.sRecordVideo).performClick();
        info.findViewById(R.id.cvYoutube).performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        ActivityController<YoutubeActivity> screen = Robolectric.buildActivity(YoutubeActivity.class, intent).create();
        SurfaceView preview = screen.get().findViewById(R.id.surfaceview);
        // Runs queued tasks one at a time until the preview shows or the queue empties, so the
        // loop always ends.
        while (preview.getVisibility() != View.VISIBLE && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // until the camera is open
        }
        assertEquals(View.VISIBLE, preview.getVisibility());
        // the host's part: the preview's surface comes up before the video plays
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric never creates surfaces itself, so each registered callback is told the
        // surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        screen.start().resume().visible();
        App.idle();
        MediaRecorder recorder = (MediaRecorder) field(screen.get(), "recorderVideo");
        // The video goes to the take's RECORD_PATH with ".mp4" added, taken from a surface source.
        assertEquals(intent.getStringExtra("RECORD_PATH") + ".mp4", shadowOf(recorder).getOutputPath());
        assertEquals(MediaRecorder.VideoSource.SURFACE, shadowOf(recorder).getVideoSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // back from the background: the preview's surface comes up again, and the take goes on
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Destroying and creating the surface again must keep the same recorder running.
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        App.idle();
        assertSame(recorder, field(screen.get(), "recorderVideo"));
        Thread.sleep(300);
        App.idle();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Leaving releases the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        choose(1);
        // Just save keeps one take, with the video alongside it.
        assertEquals(1, takes(id).length);
    }

    @Test
    public void aTakePlaysInTimeWithTheVideoAndThenTheNextSong() throws Exception {
        String next = newName();
        String name = newName();
        String nextId = karaoke(next);
        Activity info = openTake(name, karaoke(name));
        String take = info.getIntent().getStringExtra("PATH");
        // A take's info shows the file panel.
        assertEquals(View.VISIBLE, info.findViewById(R.id.llFile).getVisibility());
        info.findViewById(R.id.sAutoPlay).performClick();
        info.findViewById(R.id.sAllSong).performClick();
        // The take lasts 180 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take), new ShadowMediaPlayer.MediaInfo(180000, 0));
        Activity player = play(info);
        MediaPlayer voice = (MediaPlayer) field(player, "mp");
        App.advance(10000);
        assertTrue(voice.isPlaying());
        // After 10 s the voice runs within 100 ms of the video's time.
        assertEquals(player(player).getCurrentTimeMillis(), voice.getCurrentPosition(), 100);
        // A seek to 60 s stops the voice at 60000 ms until play resumes.
        player(player).seekToMillis(60000);
        App.idle();
        assertFalse(voice.isPlaying());
        assertEquals(60000, voice.getCurrentPosition());
        player(player).pause();
        player(player).play();
        App.idle();
        assertTrue(voice.isPlaying());

        // Another 120 s takes the playback from 60 s to the take's 180 s end, which finishes the
        // screen and starts the next karaoke's player.
        App.advance(120000);
        assertTrue(player.isFinishing());
        Intent nextSong = shadowOf(mApp).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), nextSong.getComponent().getClassName());
        // The next karaoke's id travels in the ID extra.
        assertEquals(nextId, nextSong.getStringExtra("ID"));
    }

    @Test
    public void aTakeWithOnlySoundInAnMp4PlaysWithTheVideoOnEitherPlayerScreen() throws Exception {
        String name = newName();
        // A take file named like an edited one, with a three-second tone in an mp4.
        String take = EditKaraokeTest.media(KeyUtils.RECORD_FOLDER + karaoke(name) + "_01-02-03-04edittt.mp4", "sine=d=3");
        // what the host's player reads from it: no picture (a video width of 0)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take), new ShadowMediaPlayer.MediaInfo(180000, 0));
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        App.start();
        mMain = App.next();
        // Home tab 2 lists the take, whose info screen starts the player.
        Activity player = play(tap(HomeTest.tab(mMain, 2), name));
        assertTrue(((MediaPlayer) field(player, "mp")).isPlaying());
        leave(player);
        // The same intent is retargeted at the older player screen, which must play the take too.
        Activity older = App.open(new Intent(player.getIntent()).setClass(mApp, YoutubeOldActivity.class));
        Thread.sleep(300);
        App.idle();
        assertTrue(((MediaPlayer) field(older, "mp")).isPlaying());
    }

    @Test
    public void ninetySecondsPlayedCountAView() throws Exception {
        String name = newName();
        String id = karaoke(name);
        Activity player = play(openInfo(name));
        // the view timer counts wall-clock seconds on a java.util.Timer, which the looper's clock does not move: 90 s played
        Field seconds = YoutubeActivity.class.getDeclaredField("countViewTime");
        seconds.setAccessible(true);
        // countViewTime is set to 90 on the screen before it is left.
        seconds.setInt(player, 90);
        leave(player);
        // Leaving then counts the view, and the server must list 2.
        App.waitFor(() -> views(id) == 2);
    }

    @Test
    public void anUnplayableVideoIsMarkedAndOpenedOnYouTube() throws Exception {
        String name = newName();
        String id = karaoke(name);
        Activity player = play(openInfo(name));
        // the YouTube service's part: the video turns out unplayable
        YouTubePlayer.PlayerStateChangeListener youtube = (YouTubePlayer.PlayerStateChangeListener) field(player(player), "mStateListener");
        youtube.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        // The server drops the karaoke from its list.
        App.waitFor(() -> views(id) == -1);
        // The YouTube page opens after a delay of up to 2000 ms on the looper clock.
        App.advance(2000);
        assertEquals("https://www.youtube.com/watch?v=" + id, shadowOf(mApp).getNextStartedActivity().getDataString());
        assertTrue(player.isFinishing());
    }

    @Test
    public void infoOpensTheVideoOnYouTubeAndReportsIt() throws Exception {
        String name = newName();
        String id = karaoke(name);
        Activity info = openInfo(name);
        info.findViewById(R.id.btPlayOnYoutube).performClick();
        // The info screen opens the video's watch page on YouTube.
        assertEquals("https://www.youtube.com/watch?v=" + id, shadowOf(mApp).getNextStartedActivity().getDataString());
        info.findViewById(R.id.btnReport).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        // Confirming the report shows the success toast.
        assertEquals(info.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTakeIsSharedAndDeletedFromItsInfo() throws Exception {
        String name = newName();
        String id = karaoke(name);
        Activity info = openTake(name, id);
        String take = info.getIntent().getStringExtra("PATH");
        info.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(mApp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream names the take file.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(new File(take).getName()));
        info.findViewById(R.id.btnDelete).performClick();
        assertTrue(info.isFinishing());
        // Deleting finishes the info screen and removes the take.
        assertEquals(0, takes(id).length);
    }

    @Test
    public void anUploadedTakeIsTheUsersSongOnTheServer() throws Exception {
        String name = newName();
        String id = karaoke(name);
        // Stores the registration reply under the key the app reads, so it acts as that user.
        Utils.setStringPref(mApp, "afggfhgfhtytrtrnh", register());
        Activity info = openTake(name, id);
        App.refuseCleartext("a_song.php?action=upload");
        info.findViewById(R.id.btnUpload).performClick();
        // Consumes the screen the upload button starts.
        App.next();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the upload ends by starting the next screen.
        App.waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        // Home tab 0 then lists the uploaded song.
        App.waitForText(HomeTest.tab(App.next(), 0), name);
    }

    @Test
    public void theOlderPlayerScreenRecordsTheSameWayWhenStarted() throws Exception {
        String name = newName();
        String id = karaoke(name);
        Activity info = openInfo(name);
        info.findViewById(R.id.sRecord).performClick();
        info.findViewById(R.id.cvYoutube).performClick();
        // The player's intent is retargeted at the older screen, which must record the same way.
        Activity player = App.open(new Intent(shadowOf(mApp).getNextStartedActivity()).setClass(mApp, YoutubeOldActivity.class));
        Thread.sleep(300);
        App.idle();
        // REC shows on the older screen as well.
        assertEquals(View.VISIBLE, player.findViewById(R.id.rlRec).getVisibility());
        leave(player);
        choose(1);
        // Just save leaves one take from the older screen.
        assertEquals(1, takes(id).length);
    }
}
