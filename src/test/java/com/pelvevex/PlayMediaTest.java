/*
 * Drives the app's media player screen (PlayVideoActivity) under Robolectric for three cases: a
 * local recording opened from home tab 2, a recording whose screen is left before its media is
 * prepared, and a singer's song uploaded to the test backend and picked from home tab 4. The
 * static player() helper registers media info for the path carried by the next started intent and
 * then creates that screen, so every test that opens the player through it, SingOfflineTest's
 * included, gets a 10 s medium. upload() builds the multipart request by hand and asserts the
 * server's reply before the app is started. Each test hands its player to App.close at the end.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevex.activity.PlayVideoActivity;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PlayMediaTest extends AppCase {
    // the player the app starts next, given what the host's MediaPlayer would read from its media: a 10 s duration
    static PlayVideoActivity player() {
        // peekNextStartedActivity reads the start without consuming it, so App.next() below still
        // receives the same intent; its "PATH" extra is the medium the screen will play.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Must run before the screen is created: Robolectric's ShadowMediaPlayer rejects a data
        // source that has no registered media info or exception.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("PATH")), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return (PlayVideoActivity) App.next();
    }

    @Test
    public void aRecordingPlaysFromHomeTab2AndIsSharedAndDeleted() {
        // A random suffix keeps the file name unique across tests; "sine=d=2" is the ffmpeg source
        // for a two-second tone written to that path.
        String path = EditKaraokeTest.media(KeyUtils.RECORD_FOLDER + "MINE" + Math.abs(UUID.randomUUID().hashCode()) + "_01-02.mp3", "sine=d=2");
        App.start();
        // Home tab 2 lists the recordings by file name, so the row is found by the name alone.
        EditKaraokeTest.row(App.next(), 2, new File(path).getName()).performClick();
        PlayVideoActivity player = player();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgMusic).getVisibility());
        // A plain recording shows the music image and hides the singing options.
        assertEquals(View.GONE, player.findViewById(R.id.cvSingOption).getVisibility());

        player.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser, so the share intent itself is unwrapped from its EXTRA_INTENT;
        // getNextStartedActivity consumes that start.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        // The shared stream's path must end with the recording's file name.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(new File(path).getName()));

        player.findViewById(R.id.btnDelete).performClick();
        assertFalse(new File(path).exists());
        assertTrue(player.isFinishing());
        // Deleting removes the file, finishes the screen and sets GlobalUtils.sIsReset.
        assertTrue(GlobalUtils.sIsReset);
        App.close(player);
    }

    @Test
    public void aRecordingLeftWhileItStillLoadsLetsItsPlayerGo() {
        String path = EditKaraokeTest.media(KeyUtils.RECORD_FOLDER + "SLOW" + Math.abs(UUID.randomUUID().hashCode()) + "_01-02.mp3", "sine=d=2");
        App.start();
        EditKaraokeTest.row(App.next(), 2, new File(path).getName()).performClick();
        // the host's player is still reading the media, and (as a device's) refuses a pause or stop before it is prepared
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, -1));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener sees each MediaPlayer as it is built; ASSERT makes any call in an invalid
        // state (pause or stop before prepared) fail the test.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        PlayVideoActivity player = (PlayVideoActivity) App.next();
        App.close(player);
        // The first player created must reach END, the state release() leads to; get(0) throws if
        // no player was created.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    // a song a singer uploaded to the backend, as the app's upload sends it
    static void upload(String params, String path) throws IOException {
        // Posts to the upload action with a fixed multipart boundary "B", which every part
        // delimiter below repeats.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example/karaoke/api/a_song.php?action=upload").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each name=value pair of the URL-encoded string becomes a form field; the limit of 2
        // keeps any '=' inside a value, and decoding turns "title=SONG+X" into the field title
        // holding "SONG X".
        for (String pair : params.split("&")) {
            String[] kv = pair.split("=", 2);
            out.write(("--B\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + URLDecoder.decode(kv[1], "UTF-8") + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The file part comes last, named "file" and always called song.mp3 whatever the source
        // path is.
        out.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"song.mp3\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(Files.readAllBytes(new File(path).toPath()));
        // The closing delimiter carries a trailing "--" to end the body.
        out.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        connection.getOutputStream().write(out.toByteArray());
        // Reading the input stream sends the request; the server must answer with exactly "done".
        assertEquals("done", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void aSingersSongPlaysFromTheBackend() throws IOException {
        String title = "SONG " + UUID.randomUUID().toString().toUpperCase();
        // The e-mail is derived from the random title, so each run registers a new user.
        String user = App.post("http://api.example/karaoke/api/a_user.php?action=register",
                MakeParamsHttp.makeRegisterJson(new String[]{title.hashCode() + "@mail.example", "pw", "normal", "Singer"}));
        // The registered user's id becomes the uploader in the song parameters.
        String id = ParseJsonHttp.parseUser(user).id;
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        upload(MakeParamsHttp.upload_song(new String[]{id, "yt" + Math.abs(title.hashCode()), title, "", "", ""}),
                EditKaraokeTest.media(song.getPath(), "sine=d=5"));
        App.start();
        View row = EditKaraokeTest.row(App.next(), 4, title);
        // A long press on a backend song must open a dialog, not start a screen.
        App.longPress(row);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lvCMCDContent);
        // The dialog's first item starts the player.
        shadowOf(items).performItemClick(0);
        PlayVideoActivity player = player();
        String url = player.getIntent().getStringExtra("PATH");
        // The song is streamed from the media host rather than read from a local file.
        assertTrue(url.startsWith("http://media.example/karaoke/song/"));
        assertTrue(player.isPlaying());
        assertEquals(title, ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.btnShare).getVisibility());
        // Share and delete are hidden for a song that is not on the device.
        assertEquals(View.GONE, player.findViewById(R.id.btnDelete).getVisibility());
        // what the player streams is the uploaded song
        try (InputStream in = new URL(url).openStream()) {
            // The streamed bytes overwrite the cached song.mp3, so streams() probes what the
            // server actually serves.
            Files.write(song.toPath(), in.readAllBytes());
        }
        assertEquals("audio", EditKaraokeTest.streams(song.getPath()));
        App.close(player);
    }
}
