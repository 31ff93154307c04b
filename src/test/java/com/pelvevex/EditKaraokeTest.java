/*
 * Exercises the karaoke editor with real media made by the system's ffmpeg. Each take is written
 * to the recording folder and its title is registered with the backend, and the editor is reached
 * through home tab 2's edit button or through the recorder's confirm dialog. The tests preview and
 * seek a take, set effect sliders that persist as preferences, and export through the save
 * confirmation. ffprobe then checks which streams the output holds, and file checks show which
 * sources and partial files are gone.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.activity.EditKaraokeActivity;
import com.pelvevex.activity.KaraokeInfoActivity;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EditKaraokeTest extends AppCase {
    // runs the system's ffmpeg tools (the test's own media and its checks) and returns what they print
    static String run(String... cmd) {
        try {
            // Stderr is merged into stdout, so one stream carries everything and ffmpeg's errors
            // come back in the returned text; all output is read before waitFor so a process that
            // prints a lot cannot block on a full pipe.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            // Checked failures, such as ffmpeg not being found when the process starts, become
            // unchecked, so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    // the stream types ffmpeg reads back from a file ("audio", "video\naudio"...), "" when it can't
    static String streams(String path) {
        // csv=p=0 prints one bare codec_type per line in stream order, so a file with audio then
        // video reads audio, a newline, then video; trim drops the final newline.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path).trim();
    }

    // a media file made by ffmpeg from a test source: media(path, "sine=d=3", "-ac", "1")
    static String media(String path, String source, String... options) {
        new File(path).getParentFile().mkdirs();
        // -y overwrites an existing file and -f lavfi reads the source as a generator; the extra
        // options come after the input so they apply to the output, whose path must be last.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source));
        cmd.addAll(Arrays.asList(options));
        cmd.add(path);
        run(cmd.toArray(new String[0]));
        return path;
    }

    // a take the way the recorder names it, of a karaoke the backend knows; home tab 2 lists it
    static String take(String title, boolean withVideo) {
        // Equal titles give equal ids, and the id in the file name is what ties a take to its
        // counted karaoke.
        String id = "yt" + Math.abs(title.hashCode());
        App.post("http://api.example/api/a_karaoke.php", MakeParamsHttp.count_karaoke(new String[]{id, title, "", "", ""}));
        // For example, RECORD_FOLDER plus "yt123_01-02-03-04"; the tests append ".wav", ".mp4",
        // "edittt.mp3" or "edittt.mp4" to this base.
        String base = KeyUtils.RECORD_FOLDER + id + "_01-02-03-04";
        // A 10 s mono sine tone; the optional camera video is shorter, 3 s at 320x240.
        media(base + ".wav", "sine=d=10", "-ac", "1");
        if (withVideo) {
            media(base + ".mp4", "testsrc=d=3:s=320x240");
        }
        return base;
    }

    // the row of a home tab that shows the title
    static View row(Activity main, int tab, String title) {
        RecyclerView list = (RecyclerView) HomeTest.tab(main, tab);
        // The list may fill only after the backend answers, so the scroll-and-find is retried
        // until a row shows the title.
        App.waitFor(() -> scrollTo(list, title) != null);
        return rowOf(App.find(list, title));
    }

    // the user scrolls the list until a row shows the text; null when none does
    static View scrollTo(RecyclerView list, String text) {
        // Scrolls one position at a time and stops as soon as the text is on screen; idle lets the
        // RecyclerView lay out the newly shown rows before the next find.
        for (int i = 0; i < list.getAdapter().getItemCount() && App.find(list, text) == null; i++) {
            list.scrollToPosition(i);
            App.idle();
        }
        return App.find(list, text);
    }

    // the list row a view is in
    static View rowOf(View view) {
        // Climbs until the parent is the RecyclerView, so the result is the row itself, not the
        // text view inside it.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    // lets real time pass while the main looper runs
    static void sleep(long millis) {
        // The deadline is on the wall clock, not the looper's scheduler, so real time passes
        // between the recorder's start and stop events in the last test.
        long end = System.currentTimeMillis() + millis;
        App.waitFor(() -> System.currentTimeMillis() >= end);
    }

    // the user drags a slider to a value
    static void slide(Activity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // setProgress alone reports the change as not from the user; calling onStopTrackingTouch
        // afterwards delivers the end of a drag, after which the tests read the EDIT_ preferences.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        App.idle();
    }

    // home tab 2 → a take's edit button → the editor
    static EditKaraokeActivity openEditor(String title) {
        App.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = App.next();
        row(main, 2, title).findViewById(R.id.btnEdit).performClick();
        return (EditKaraokeActivity) App.next();
    }

    // the editor's save button, through the "watch a video" confirmation (no ad fills)
    static void export(Activity editor) {
        editor.findViewById(R.id.btnEdit).performClick();
        // btnOk accepts the confirmation dialog; idle then runs what the export posted to the main
        // looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        App.idle();
    }

    // the last progress dialog shown: ffmpeg's statistics show in it, against the input's duration (which the
    // host reads with MediaMetadataRetriever, given here)
    static ProgressDialog progress() {
        // Scans in show order, so a later progress dialog replaces an earlier one; the result is
        // null when none was shown.
        ProgressDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                last = (ProgressDialog) dialog;
            }
        }
        return last;
    }

    static void duration(String path, int millis) {
        // Registers the duration, as a string of milliseconds, for that path so the app's
        // MediaMetadataRetriever returns it for that file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
    }

    @Test
    public void aTakeIsPreviewedWithEffectsAndExportedAsAnEditedMp3() {
        String title = "EDIT " + UUID.randomUUID().toString().toUpperCase();
        String base = take(title, false);
        EditKaraokeActivity editor = openEditor(title);
        assertEquals(title, ((TextView) editor.findViewById(R.id.tvTitle)).getText().toString());

        // play: the take follows the video
        editor.findViewById(R.id.imgPlay).performClick();
        SeekBar position = editor.findViewById(R.id.sbVideoPlayer);
        assertEquals(9900, position.getMax());
        App.idle();
        long seek = System.currentTimeMillis();
        // Seeking to 8000 must show 00:00:08 within 4 s of wall time, so the take has to follow
        // the seek quickly.
        position.setProgress(8000);
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        TextView time = editor.findViewById(R.id.tvStartTime);
        App.waitFor(() -> time.getText().toString().equals("00:00:08"));
        assertTrue(System.currentTimeMillis() - seek < 4000);

        slide(editor, R.id.sbVolume, 70);
        slide(editor, R.id.sbPitch, 60);
        slide(editor, R.id.sbReverb, 30);
        slide(editor, R.id.sbBass, 40);
        slide(editor, R.id.sbMid, 55);
        slide(editor, R.id.sbTreble, 65);
        // Each slider's value is kept as an int preference under its own key, read back here after
        // all six drags.
        assertEquals(70, Utils.getIntPreferences(editor, "EDIT_VOLUMN"));
        assertEquals(60, Utils.getIntPreferences(editor, "EDIT_PITCH"));
        assertEquals(30, Utils.getIntPreferences(editor, "EDIT_REVERB"));
        assertEquals(40, Utils.getIntPreferences(editor, "EDIT_BASS"));
        assertEquals(55, Utils.getIntPreferences(editor, "EDIT_MID"));
        assertEquals(65, Utils.getIntPreferences(editor, "EDIT_TREBLE"));

        // The export reads its input from edit.temp; a 10000 ms duration there becomes the
        // progress dialog's max, and progress above 9000 shows that ffmpeg's statistics reached
        // the last tenth.
        duration(Utils.getTempFolder() + "/edit.temp", 10000);
        export(editor);
        App.waitFor(editor::isFinishing);
        App.close(editor);
        assertEquals(10000, progress().getMax());
        assertTrue(progress().getProgress() > 9000);
        // A take without camera video exports audio only, to the base plus edittt.mp3, and the
        // source wav is removed.
        assertEquals("audio", streams(base + "edittt.mp3"));
        assertFalse(new File(base + ".wav").exists());
        assertTrue(App.next() instanceof KaraokeInfoActivity);

        // Back on home tab 2, the row now shows the edited marker.
        App.start();
        View row = row(App.next(), 2, title);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvEdited).getVisibility());
    }

    @Test
    public void aTakeWithTheCameraVideoIsExportedAsAnEditedMp4() {
        String title = "VIDEO " + UUID.randomUUID().toString().toUpperCase();
        String base = take(title, true);
        EditKaraokeActivity editor = openEditor(title);
        export(editor);
        App.waitFor(editor::isFinishing);
        App.close(editor);
        // With camera video, the export is an mp4 holding both streams, audio first, and the
        // camera mp4 is removed.
        assertEquals("audio\nvideo", streams(base + "edittt.mp4"));
        assertFalse(new File(base + ".mp4").exists());
    }

    @Test
    public void aBrokenVideoFailsTheExportWithTheAppsMessageAndNoHalfFiles() throws IOException {
        String title = "BROKEN " + UUID.randomUUID().toString().toUpperCase();
        String base = take(title, false);
        // Three bytes are not a readable mp4, so the export has to fail.
        Files.write(new File(base + ".mp4").toPath(), new byte[]{1, 2, 3});
        EditKaraokeActivity editor = openEditor(title);
        export(editor);
        // The failure shows the app's error toast and leaves the save button visible; no output
        // and no edit.temp remain, and the wav is still readable.
        App.waitFor(() -> editor.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnEdit).getVisibility());
        assertFalse(new File(base + "edittt.mp4").exists());
        assertFalse(new File(Utils.getTempFolder() + "/edit.temp").exists());
        assertEquals("audio", streams(base + ".wav"));
        App.close(editor);
    }

    @Test
    public void saveAndEditInTheRecordersConfirmDialogOpensTheTakeInTheEditor() {
        String title = "SUNG " + UUID.randomUUID().toString().toUpperCase();
        // Same id form as take(); registering it makes the title show on home tab 3.
        String id = "yt" + Math.abs(title.hashCode());
        App.post("http://api.example/api/a_karaoke.php", MakeParamsHttp.count_karaoke(new String[]{id, title, "", "", ""}));
        App.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        row(App.next(), 3, title).performClick();
        Activity info = App.next();
        info.findViewById(R.id.sRecord).performClick();
        info.findViewById(R.id.cvYoutube).performClick();
        // Removes the singing screen's launch from the started-activity queue; the test sends that
        // screen's events itself.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // what the singing screen sends: recording starts, then back asks what to keep and the screen closes
        InterfaceUtils.sendEvent("CHANGE_NATIVE_OPTION", "START_RECORD");
        sleep(300);
        // RECORD_OPTION then RELEASE brings up the alert that asks what to keep; item 0 is the
        // save-and-edit choice.
        InterfaceUtils.sendEvent("CHANGE_NATIVE_OPTION", "RECORD_OPTION");
        InterfaceUtils.sendEvent("CHANGE_NATIVE_OPTION", "RELEASE");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        App.advance(500);
        EditKaraokeActivity editor = (EditKaraokeActivity) App.next();
        assertEquals(title, ((TextView) editor.findViewById(R.id.tvTitle)).getText().toString());
        editor.findViewById(R.id.imgPlay).performClick();
        // A positive max shows that the take just recorded is loaded into the player.
        assertTrue(((SeekBar) editor.findViewById(R.id.sbVideoPlayer)).getMax() > 0);
        App.close(editor);
    }
}
