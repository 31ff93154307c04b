/*
 * Covers the sing-offline screen: lists of the device's videos and audio taken from the media
 * store, earlier offline takes sorted newest first, search, swipe to delete, and singing over a
 * picked file that ends as an exported mp3 which then plays. open() walks there from home; store()
 * inserts a media-store row and writes real media at the path it resolves to; swipe() calls the
 * list's ItemTouchHelper callback directly and confirms the dialog. token() gives name parts that
 * keep files of separate runs apart.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.activity.PlayVideoActivity;
import com.pelvevex.activity.SingOfflineActivity;
import com.pelvevex.adapter.MediaOfflineAdapter;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.RealPathUtils;
import com.pelvevex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import java.lang.reflect.Field;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SingOfflineTest extends AppCase {
    static String token() {
        // "x" followed by the absolute hash of a random UUID.
        return "x" + Math.abs(UUID.randomUUID().hashCode());
    }

    // home → "sing offline"
    static SingOfflineActivity open() {
        App.start();
        App.next().findViewById(R.id.tvSingOffline).performClick();
        return (SingOfflineActivity) App.next();
    }

    // a file the device's media store holds: a row, which places it in the folder, then the file ffmpeg makes there
    static String store(Uri collection, String folder, String name, String source) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        // RELATIVE_PATH places the row in the folder; the content URI the insert returns is turned
        // into the file path the media is written to.
        String path = RealPathUtils.getPathFromUri(RuntimeEnvironment.getApplication(), resolver.insert(collection, values));
        return EditKaraokeTest.media(path, source);
    }

    // the user's swipe of a row, as the list's ItemTouchHelper hands it on
    static void swipe(RecyclerView list, int position) throws ReflectiveOperationException {
        // ItemTouchHelper keeps its callback in the private mCallback field, so reflection reaches
        // it.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        // Swiping asks for confirmation; OK deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        App.idle();
    }

    @Test
    public void theListsShowTheDevicesMediaAndEarlierSongsAndAreSearchedAndSwipedAway() throws ReflectiveOperationException {
        // The key is shared by the audio and both earlier takes, so a search for it keeps these
        // and drops the video and the other audio.
        String key = token();
        // (Robolectric's media store answers every collection with all its files: the lists show the others' too)
        String video = store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "clip" + token() + ".mp4", "testsrc=d=1:s=160x120");
        String audio = store(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "tune" + key + ".mp3", "sine=d=1");
        // listed before the audio (by name): after a search the audio is shown at another row than in the whole list
        String other = store(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "song" + token() + ".mp3", "sine=d=1");
        String old = EditKaraokeTest.media(KeyUtils.RECORD_SING_OFFLINE_FOLDER + "old" + key + "_01_02_03_04.mp3", "sine=d=1");
        // earlier songs, newest first: dates two seconds apart, in October 2023
        String newer = EditKaraokeTest.media(KeyUtils.RECORD_SING_OFFLINE_FOLDER + "new" + key + "_01_02_03_04.mp3", "sine=d=1");
        // The two dates are 2000 ms apart, with newer the later one, so it must head the list.
        new File(old).setLastModified(1698659564568L);
        new File(newer).setLastModified(1698659566568L);
        SingOfflineActivity offline = open();
        View videos = offline.findViewById(R.id.rvVideo);
        RecyclerView songs = offline.findViewById(R.id.rvAudio);
        App.waitForText(videos, new File(video).getName());
        App.waitForText(songs, new File(other).getName());
        RecyclerView earlier = offline.findViewById(R.id.rvOfflineRecord);
        // Exactly the two earlier takes are listed.
        App.waitFor(() -> earlier.getAdapter().getItemCount() == 2);
        assertEquals(newer, ((MediaOfflineAdapter) earlier.getAdapter()).getItem(0).mDir);
        App.waitForText(earlier, new File(newer).getName());

        EditText search = offline.findViewById(R.id.svMain);
        search.setText(key);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Once the other audio leaves the list the search has applied.
        App.waitFor(() -> App.find(songs, new File(other).getName()) == null);
        assertNotNull(App.find(songs, new File(audio).getName()));
        assertNull(App.find(videos, new File(video).getName()));

        // Row 0 of the filtered list is the audio that matches the key.
        swipe(songs, 0);
        assertFalse(new File(audio).exists());
        // Only the swiped file is deleted.
        assertTrue(new File(other).exists() && new File(video).exists());
        assertNull(App.find(songs, new File(audio).getName()));

        // Clearing the search brings back the full list, still without the deleted audio.
        offline.findViewById(R.id.imgClean).performClick();
        App.waitForText(songs, new File(other).getName());
        assertNull(App.find(songs, new File(audio).getName()));

        EditKaraokeTest.rowOf(App.find(videos, new File(video).getName())).performClick();
        PlayVideoActivity player = PlayMediaTest.player();
        // Tapping a video plays it by its own path, without the singing options.
        assertEquals(video, player.getIntent().getStringExtra("PATH"));
        assertEquals(View.GONE, player.findViewById(R.id.cvSingOption).getVisibility());
        App.close(player);
    }

    @Test
    public void singingOverAPickedFileWithRecordingOnExportsAnMp3ThatThenPlays() {
        String name = "tune" + token();
        // The song is placed in a Media folder beside the record folder's parent.
        String song = EditKaraokeTest.media(new File(KeyUtils.RECORD_FOLDER).getParent() + "/Media/" + name + ".mp3", "sine=d=5");
        SingOfflineActivity offline = open();
        // Recording is switched on before the file is picked.
        offline.findViewById(R.id.rlRecordButton).performClick();
        offline.findViewById(R.id.btnAudio).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Picking uses ACTION_GET_CONTENT; the result intent below carries the file URI.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(offline).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(song))));
        PlayVideoActivity player = PlayMediaTest.player();
        // A picked file with recording on shows the singing options.
        assertEquals(View.VISIBLE, player.findViewById(R.id.cvSingOption).getVisibility());
        EditKaraokeTest.slide(player, R.id.sbReverb, 20);
        // The reverb slider's value is kept in preferences under "Reverb".
        assertEquals(20, Utils.getIntPreferences(player, "Reverb"));

        // Real time passes so the recorder captures some voice.
        EditKaraokeTest.sleep(500);
        App.close(player);
        // The looper clock moves 1000 ms before waiting for the export to start the result screen.
        App.advance(1000);
        App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PlayVideoActivity result = PlayMediaTest.player();
        String mp3 = result.getIntent().getStringExtra("PATH");
        // The exported mp3 is named after the source, followed by "_".
        assertTrue(mp3.startsWith(KeyUtils.RECORD_SING_OFFLINE_FOLDER + name + "_"));
        assertTrue(result.isPlaying());
        assertEquals("audio", EditKaraokeTest.streams(mp3));
        // The intermediate .wav of the same name is removed.
        assertFalse(new File(mp3.replace(".mp3", ".wav")).exists());
        // The new take appears among the earlier songs.
        App.waitForText(offline.findViewById(R.id.rvOfflineRecord), new File(mp3).getName());
        App.close(result);
    }
}
