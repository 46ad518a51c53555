/*
 * Exercises the screen opened as screen 0 through ScreenHost, whose tracks are files in the app's
 * assets. It covers the list, the player controls, the row menu chosen by group number, shuffle
 * and repeat kept across screens, the track info dialog, setting a track as a system sound through
 * the permission steps, sharing, and recreation. Each test gets a fresh host and screen in open().
 * Actions are followed by host.run, so the work they trigger has happened before the asserts check
 * host.audio and the screen's texts through ScreenHost.text.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static com.welnora.nuk_project.nissasabyanalbumterbaru2019.ScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.SeekBar;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Audio618478Test {
    private ScreenHost host;
    /**
     * Kept so that tests can drive the lifecycle, as in recreate and in pause, stop and destroy.
     */
    private ActivityController<? extends Activity> controller;
    private Audio618478 screen;

    @Before
    public void open() throws Exception {
        host = new ScreenHost();
        controller = host.open(0);
        screen = (Audio618478) controller.get();
    }

    /**
     * Clicks a view on the screen, then runs the host for 200, the same run used after row taps,
     * so the service has reacted before the next assertion.
     */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        host.run(200);
    }

    /**
     * Picks an options menu item through the activity's shadow, followed by the same run as a tap.
     */
    private void choose(int menuItemId) {
        shadowOf(screen).clickMenuItem(menuItemId);
        host.run(200);
    }

    @Test
    public void theListShowsTheScreensTracks() {
        assertEquals("Album Tracks", screen.toolbar.getTitle().toString());
        assertEquals("Morning", ((android.widget.TextView) ScreenHost.row(screen, 0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Evening", ((android.widget.TextView) ScreenHost.row(screen, 1).findViewById(R.id.row_title)).getText().toString());
        // Before anything has played, the player shows this placeholder title.
        assertEquals("No track", text(screen, R.id.track_title));
    }

    @Test
    public void tappingARowPlaysItAndTheControlsFollowTheService() {
        ScreenHost.row(screen, 1).performClick();
        host.run(200);
        assertEquals(AudioService.PlaybackState.Playing, host.audio.getState());
        assertEquals("Evening", text(screen, R.id.track_title));
        // The total label and the seek bar's max agree on the length of Evening: the bar counts
        // milliseconds, 3000, and the label shows those 3 seconds as 0:03.
        assertEquals("0:03", text(screen, R.id.time_total));
        assertEquals(3000, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // The playing row is marked by its activated state.
        assertTrue(ScreenHost.row(screen, 1).isActivated());
        // After running for another 1000, the current-time label has moved to one second.
        host.run(1000);
        assertEquals("0:01", text(screen, R.id.time_current));
    }

    @Test
    public void playPausePreviousNextStopAndSeeking() {
        ScreenHost.row(screen, 0).performClick();
        host.run(200);
        // Pause and play swap visibility: after pause, the play button is the visible one.
        tap(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, host.audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        tap(R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, host.audio.getState());
        tap(R.id.next);
        assertEquals("Evening", text(screen, R.id.track_title));
        tap(R.id.prev);
        assertEquals("Morning", text(screen, R.id.track_title));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the seek bar's listener directly with fromUser true, as a drag by the user would,
        // at 1500 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.run(0);
        assertEquals(1500, host.audio.getCurrentPosition());
        // A position of 1500 ms is shown as 0:01, so the label drops the fraction of a second.
        assertEquals("0:01", text(screen, R.id.time_current));
        choose(R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, host.audio.getState());
    }

    @Test
    public void theRowMenuPlaysPausesStopsAndRewindsAndOffersNoDownload() {
        // After group 14 is chosen on row 1 and the host runs, the current item is Evening.
        ScreenHost.chooseFromRowMenu(screen, 1, 14);
        host.run(1200);
        assertEquals("Evening", host.audio.getCurrentItem().title);
        List<Integer> groups = ScreenHost.rowMenuGroups(screen, 1);
        // The groups from 14 onward must be exactly 14, 16, 17 and 18 in that order, so no other
        // group follows them; groups before 14 are not checked.
        assertEquals(List.of(14, 16, 17, 18), groups.subList(groups.indexOf(14), groups.size()));
        // Group 18 puts the position back to 0; group 16 then pauses and group 17 stops, as the
        // following asserts check.
        ScreenHost.chooseFromRowMenu(screen, 1, 18);
        host.run(0);
        assertEquals(0, host.audio.getCurrentPosition());
        ScreenHost.chooseFromRowMenu(screen, 1, 16);
        host.run(0);
        assertEquals(AudioService.PlaybackState.Paused, host.audio.getState());
        ScreenHost.chooseFromRowMenu(screen, 1, 17);
        host.run(0);
        assertEquals(AudioService.PlaybackState.Stopped, host.audio.getState());
    }

    @Test
    public void shuffleAndRepeatFromTheButtonsAndTheMenuAreKeptAcrossRestarts() throws Exception {
        // The indicators are tapped before any track plays; the modes are read from the service
        // only after a row has started.
        tap(R.id.indicator_shuffle);
        tap(R.id.indicator_repeat);
        ScreenHost.row(screen, 0).performClick();
        host.run(200);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, host.audio.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, host.audio.getRepeatMode());
        choose(R.id.repeat_mode_all);
        choose(R.id.shuffle_mode_off);
        // Only the repeat mode is checked on the service; the shuffle choice is checked through
        // the next screen's menu.
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());

        // The screen is torn down and a new one is opened through a new host, so the checked items
        // below cannot come from this activity instance.
        controller.pause().stop().destroy();
        Audio618478 again = (Audio618478) new ScreenHost().open(0).get();
        // The options menu is built by hand and passed to create and then prepare, the order the
        // framework calls them in, before the checked items are read.
        MenuBuilder menu = new MenuBuilder(again);
        again.onCreateOptionsMenu(menu);
        again.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
    }

    @Test
    public void theTrackInfoDialogShowsTheTracksTags() throws Exception {
        // The host's media framework knows the tags of the bundled file, by its place in the app.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Opens the Evening file from the app's assets, so that the source built from its
        // descriptor, start offset and length is the key the tags are stored under; the transform
        // keeps only the offset, so any descriptor on the same asset gives an equal key.
        try (AssetFileDescriptor asset = screen.getAssets().openFd("Audio618478/playlist_0/evening.ogg")) {
            DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Studio Voice");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album Tracks");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        }
        ScreenHost.chooseFromRowMenu(screen, 1, 6);
        // Polls until the latest dialog exists and holds the info scroll view, instead of a fixed
        // host.run.
        ScreenPiecesTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.scrollview) != null);
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Evening", ((android.widget.TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Studio Voice", ((android.widget.TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Album Tracks", ((android.widget.TextView) info.findViewById(R.id.album_text)).getText().toString());
        assertEquals("2019", ((android.widget.TextView) info.findViewById(R.id.year_text)).getText().toString());
        assertEquals("The second track of the album.", ((android.widget.TextView) info.findViewById(R.id.description_text)).getText().toString());
        // This track shows no stream server figures, so that heading is gone.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());
    }

    @Test
    public void setAsRingtoneNotificationAndAlarmThroughThePermissionSteps() {
        // External storage is mounted and the write-settings app op is set to errored, so the app
        // has to ask for the system setting first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppOpsManager appOps = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Group 1 on row 0, checked at the end through the TYPE_RINGTONE default.
        ScreenHost.chooseFromRowMenu(screen, 0, 1);
        // First the system setting, asked for in a dialog, then in the system's settings screen.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(0);
        // The settings screen is started for a result, and that result is delivered back below
        // with the same intent.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The op is allowed before the result arrives, so the screen finds the setting granted
        // when it handles the result and goes on to the storage permission.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        // Then the storage permission.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The permission is granted on the application, then the result callback is called by hand
        // with request code 1, the code asserted just above.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        host.run(0);
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE) != null);

        // With both granted, the other two sounds are set at once.
        ScreenHost.chooseFromRowMenu(screen, 0, 2);
        // Groups 2 and 3 are chosen back to back and a single run settles both, giving the
        // notification and alarm sounds checked next.
        ScreenHost.chooseFromRowMenu(screen, 0, 3);
        host.run(0);
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION) != null);
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM) != null);
    }

    @Test
    public void shareATrackAndShareWhatIsPlaying() {
        ScreenHost.chooseFromRowMenu(screen, 1, 4);
        // The row menu may send the share through a chooser; the inner intent is used when
        // present, otherwise the sent intent itself.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent track = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // For this screen's track the share text is the title alone, with no address after it.
        assertEquals("Listening to Evening", (track != null ? track : chooser).getStringExtra(Intent.EXTRA_TEXT));

        ScreenHost.row(screen, 0).performClick();
        host.run(200);
        choose(R.id.share);
        Intent playing = shadowOf(screen).getNextStartedActivity();
        // The options menu share sends ACTION_SEND directly, without a chooser, for the track now
        // playing.
        assertEquals(Intent.ACTION_SEND, playing.getAction());
        assertEquals("Listening to Morning", playing.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theScreensStateIsKeptAcrossAConfigurationChange() {
        ScreenHost.row(screen, 1).performClick();
        host.run(200);
        // The info dialog is open for row 1 while the screen is recreated.
        ScreenHost.chooseFromRowMenu(screen, 1, 6);
        host.run(0);
        controller.recreate();
        host.run(200);
        Audio618478 recreated = (Audio618478) controller.get();
        // recreate yields a new activity object, so the title and the activated row must have been
        // restored on it.
        assertFalse(recreated == screen);
        assertEquals("Evening", text(recreated, R.id.track_title));
        assertTrue(ScreenHost.row(recreated, 1).isActivated());
    }
}
