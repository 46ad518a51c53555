/*
 * Robolectric tests for the Audio619274 playlist screen, run against a local MediaHost that serves
 * the "media" folder on port 8619. Each test gets a fresh server and screen from open(), and
 * stopMedia stops the server afterwards, so every test starts from the same port and files. The
 * tests drive the screen through its toolbar, row clicks and row menu choices. They advance queued
 * work with host.run, then check the shared host.audio player, host.cache, the host.played record,
 * and the files and system settings the screen writes.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static com.welnora.nuk_project.nissasabyanalbumterbaru2019.ScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;

import mediahost.MediaHost;

@RunWith(RobolectricTestRunner.class)
public class Audio619274Test {
    /**
     * URL of the first listed track on the local server; the tests compare the player's current
     * item and the cache path against it.
     */
    private static final String RAIN = "http://127.0.0.1:8619/tracks/rain.ogg";
    private MediaHost media;
    private ScreenHost host;
    private Audio619274 screen;

    @Before
    public void open() throws Exception {
        // Serves files from the "media" folder, relative to the working directory, on port 8619,
        // so every track URL in these tests resolves to this server.
        media = MediaHost.start(new File("media"), 8619, "radio.ogg");
        host = new ScreenHost();
        // The cast makes a test fail at once with a ClassCastException if the opened screen is not
        // an Audio619274.
        screen = (Audio619274) host.open(3).get();
    }

    @After
    public void stopMedia() {
        media.stop();
    }

    /**
     * Reads the title text of the list row at a zero-based adapter position, so position 0 is the
     * first track.
     */
    private static String rowTitle(Audio619274 screen, int position) {
        return ((TextView) ScreenHost.row(screen, position).findViewById(R.id.row_title)).getText().toString();
    }

    @Test
    public void theRemotePlaylistIsExpandedThroughItsManagerAndListed() {
        assertEquals("Online Playlist", screen.toolbar.getTitle().toString());
        assertEquals("Rain", rowTitle(screen, 0));
        assertEquals("River", rowTitle(screen, 2));
        assertEquals("Sunrise", rowTitle(screen, 3));
        assertTrue(screen.getFileStreamPath("Audio619274_playlist.json").exists());
    }

    @Test
    public void theRefreshActionExpandsItAgainWithItsSpinner() {
        MenuItem refresh = screen.toolbar.getMenu().findItem(R.id.refresh);
        assertNotNull(refresh);
        // The click only queues the refresh, so idling the main looper is needed before the
        // spinner shows as an expanded action view.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(refresh.isActionViewExpanded());
        // Running the remaining work lets the refresh finish, which must collapse the spinner,
        // leave the playlist status at SAVED and still list Rain first.
        host.run(0);
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(PlaylistStatus.SAVED, Audio619274_PlaylistManager.readStatus(screen));
        assertEquals("Rain", rowTitle(screen, 0));
    }

    @Test
    public void tappingATrackPlaysItAndTheControlsWork() {
        // Each control click is followed by host.run so the queued playback work completes: 200 ms
        // after a track change, 0 after pause and play, which are expected to change only the
        // state.
        ScreenHost.row(screen, 0).performClick();
        host.run(200);
        assertEquals(RAIN, host.audio.getCurrentItem().uri);
        assertEquals("Rain", text(screen, R.id.track_title));
        screen.findViewById(R.id.next).performClick();
        host.run(200);
        assertEquals("Wind", text(screen, R.id.track_title));
        screen.findViewById(R.id.pause).performClick();
        host.run(0);
        assertEquals(AudioService.PlaybackState.Paused, host.audio.getState());
        screen.findViewById(R.id.play).performClick();
        host.run(0);
        assertEquals(AudioService.PlaybackState.Playing, host.audio.getState());
        // From Wind, which is row 1, prev must return to Rain at row 0.
        screen.findViewById(R.id.prev).performClick();
        host.run(200);
        assertEquals("Rain", text(screen, R.id.track_title));
    }

    @Test
    public void downloadAndPlayDownloadsAnExpandedTrackThenPlaysItsFile() {
        // Picks choice 11 from the first row's menu, then gives the download and the playback
        // start 200 ms of run time.
        ScreenHost.chooseFromRowMenu(screen, 0, 11);
        host.run(200);
        File file = new File(host.cache.getPath(RAIN));
        assertTrue(file.exists());
        assertEquals(AudioService.PlaybackState.Playing, host.audio.getState());
        assertEquals(RAIN, host.audio.getCurrentItem().uri);
        // The player still reports the remote URL as its item, but the last data source it was
        // given must be the downloaded file's local path.
        assertEquals(DataSource.toDataSource(file.getPath()), host.played.get(host.played.size() - 1));
    }

    @Test
    public void theTrackInfoShowsTheTracksTags() throws Exception {
        // Registers artist and year tags for the Rain URL with Robolectric's retriever shadow, so
        // the info dialog has tags to read.
        DataSource source = DataSource.toDataSource(RAIN, new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Studio Voice");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        ScreenHost.chooseFromRowMenu(screen, 0, 6);
        // Polls until a dialog holding the scroll view exists, because the info dialog does not
        // appear at the moment of the menu choice.
        ScreenPiecesTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.scrollview) != null);
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Rain", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Studio Voice", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("2019", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
    }

    @Test
    public void setAsRingtoneNotificationAndAlarm() {
        // A mounted external storage and the write permission are set up first; the three default
        // sounds are checked against them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test expects menu choices 1, 2 and 3 on the second row, taken together, to set the
        // default ringtone, notification and alarm sounds.
        for (int group = 1; group <= 3; group++) {
            ScreenHost.chooseFromRowMenu(screen, 1, group);
        }
        host.run(0);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void shareATrack() {
        ScreenHost.chooseFromRowMenu(screen, 1, 4);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // The started intent may be a chooser that wraps the share intent in EXTRA_INTENT, or the
        // share intent itself; both cases are unwrapped here.
        Intent share = sent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        // The shared text is built from the title, the artist in parentheses and the track's URL
        // on the local server.
        assertEquals("Listening to Wind (Studio Voice) http://127.0.0.1:8619/tracks/wind.ogg", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
