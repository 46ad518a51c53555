/*
 * Runs the screen opened as screen 1 against a local MediaHost that serves the media directory on
 * port 8619, so its rows play over HTTP from 127.0.0.1. The tests check the list, playing, the
 * controls, a download kept under the app's files that is played even with no network until it is
 * deleted, track info read from the address, setting the system sounds, and sharing. MediaHost is
 * started before each screen opens and stopped after each test, which frees the port for the next
 * test.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static com.welnora.nuk_project.nissasabyanalbumterbaru2019.ScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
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
public class Audio619267Test {
    /**
     * The rows' addresses on the MediaHost started in open(), so that host's port must stay 8619.
     */
    private static final String SUNRISE = "http://127.0.0.1:8619/tracks/sunrise.ogg";
    private static final String SUNSET = "http://127.0.0.1:8619/tracks/sunset.ogg";
    private MediaHost media;
    private ScreenHost host;
    private Audio619267 screen;

    @Before
    public void open() throws Exception {
        media = MediaHost.start(new File("media"), 8619, "radio.ogg");
        host = new ScreenHost();
        screen = (Audio619267) host.open(1).get();
    }

    @After
    public void stopMedia() {
        media.stop();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        host.run(200);
    }

    @Test
    public void theListShowsItsRemoteTracks() {
        assertEquals("Online Tracks", screen.toolbar.getTitle().toString());
        assertEquals("Sunrise", ((TextView) ScreenHost.row(screen, 0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Sunset", ((TextView) ScreenHost.row(screen, 1).findViewById(R.id.row_title)).getText().toString());
    }

    @Test
    public void tappingARowPlaysIt() {
        ScreenHost.row(screen, 1).performClick();
        host.run(200);
        assertEquals(AudioService.PlaybackState.Playing, host.audio.getState());
        // The service's current item keeps the row's address as its uri.
        assertEquals(SUNSET, host.audio.getCurrentItem().uri);
        assertEquals("Sunset", text(screen, R.id.track_title));
        assertEquals("0:03", text(screen, R.id.time_total));
    }

    @Test
    public void theControlsSeekingShuffleAndRepeat() {
        ScreenHost.row(screen, 0).performClick();
        host.run(200);
        tap(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, host.audio.getState());
        tap(R.id.play);
        tap(R.id.next);
        assertEquals("Sunset", text(screen, R.id.track_title));
        tap(R.id.prev);
        assertEquals("Sunrise", text(screen, R.id.track_title));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Seeks to 2000 ms through the listener, as a user drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        host.run(0);
        assertEquals(2000, host.audio.getCurrentPosition());
        tap(R.id.indicator_shuffle);
        tap(R.id.indicator_repeat);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, host.audio.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, host.audio.getRepeatMode());
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.run(0);
        assertEquals(AudioService.PlaybackState.Stopped, host.audio.getState());
    }

    @Test
    public void aDownloadedTrackPlaysFromItsFileAlsoWithNoNetworkUntilTheDownloadIsDeleted() throws Exception {
        // Group 12 on row 0 stores Sunrise; the cache then maps its address to a file in
        // audio_cache under the app's files directory.
        ScreenHost.chooseFromRowMenu(screen, 0, 12);
        host.run(0);
        File file = new File(host.cache.getPath(SUNRISE));
        assertEquals(new File(screen.getFilesDir(), "audio_cache"), file.getParentFile());
        assertTrue(file.exists());
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, playing row 0 again must use the stored file: the last source
        // handed to playback is its path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScreenHost.chooseFromRowMenu(screen, 0, 14);
        host.run(200);
        assertEquals(AudioService.PlaybackState.Playing, host.audio.getState());
        assertEquals(DataSource.toDataSource(file.getPath()), host.played.get(host.played.size() - 1));

        // Group 19 deletes the download, and the test polls until the file is gone.
        ScreenHost.chooseFromRowMenu(screen, 0, 19);
        ScreenPiecesTest.waitUntil(() -> !file.exists());
        ScreenHost.chooseFromRowMenu(screen, 0, 14);
        host.run(200);
        // The network is still absent, yet the source is now the address itself, since no file is
        // left to use.
        assertEquals(DataSource.toDataSource(SUNRISE), host.played.get(host.played.size() - 1));
    }

    @Test
    public void theTrackInfoOfARemoteTrack() throws Exception {
        // The tags are stored under the address with an empty header map; they reach the dialog
        // only if the app's retriever is given a source equal to this one.
        DataSource source = DataSource.toDataSource(SUNSET, new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Studio Voice");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Online Tracks");
        ScreenHost.chooseFromRowMenu(screen, 1, 6);
        ScreenPiecesTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.scrollview) != null);
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Sunset", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Studio Voice", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Online Tracks", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
        // No year tag was added, so the year heading is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.year_heading).getVisibility());
    }

    @Test
    public void setAsRingtoneNotificationAndAlarm() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and the permission is granted up front, so groups 1 to 3 are chosen
        // in a row and one run settles them all.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int group = 1; group <= 3; group++) {
            ScreenHost.chooseFromRowMenu(screen, 0, group);
        }
        host.run(0);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void shareATrack() {
        ScreenHost.chooseFromRowMenu(screen, 0, 4);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // As on the other screen, the share may be wrapped in a chooser; for a remote track the
        // text adds the address after the title.
        Intent share = sent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals("Listening to Sunrise http://127.0.0.1:8619/tracks/sunrise.ogg", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
