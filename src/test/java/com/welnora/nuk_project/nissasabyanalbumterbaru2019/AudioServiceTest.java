/*
 * Tests AudioService playback on Robolectric's MediaPlayer shadow. setUp makes every data source a
 * 3000 ms track that takes 100 ms to prepare, records each STATE_CHANGED broadcast's state in
 * states and each ERROR broadcast's message in errors, creates the service, checks that its binder
 * points back to it, and hands it a playlist built from Audio618478/playlist_0. Commands reach the
 * service through send, and timed steps such as preparing or a track ending happen only when run
 * advances the main looper's clock. Together the tests show a playlist of two tracks, Morning at
 * index 0 and Evening at index 1.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> states = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // The host's media: every track lasts 3 s and takes 100 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        // The ERROR action shares this filter, and the receiver tells the two apart by the
        // action's ending.
        IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
        filter.addAction(P + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getAction().endsWith("ERROR")) {
                    errors.add(intent.getStringExtra(P + "extra.ERROR_MESSAGE"));
                } else {
                    states.add(intent.getStringExtra(P + "extra.STATE"));
                }
            }
        }, filter);
        service = Robolectric.buildService(AudioService.class).create().get();
        // The binder's serviceReference must hold this same service instance.
        ServiceBinder<?> binder = (ServiceBinder<?>) service.onBind(new Intent(P + "audio.action.START"));
        assertSame(service, binder.serviceReference.get());
        playlist = PlaylistTest.build(context, "Audio618478/playlist_0");
        service.setPlaylist(playlist);
    }

    private void send(String action, int trackIndex) {
        // Calls onStartCommand directly with start id 1; tests pass -1 as the index for commands
        // that take no track.
        service.onStartCommand(new Intent(action).putExtra(P + "extra.TRACK_INDEX", trackIndex), 0, 1);
    }

    private static void run(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due,
        // such as the end of the 100 ms preparation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playingATrackPreparesThenPlaysItWithItsTitle() {
        // After 10 ms the track is still preparing; 200 ms more covers the 100 ms preparation, so
        // it must then be playing.
        send(service.getPlayAction(), 1);
        run(10);
        assertEquals(AudioService.PlaybackState.Preparing, service.getState());
        run(200);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals(List.of("Preparing", "Playing"), states);
        assertEquals("Evening", service.getNowPlayingText());
        assertEquals(1, playlist.getCurrentIndex());
        // The playlist's playerState and the service's state must agree.
        assertEquals(AudioService.PlaybackState.Playing, playlist.playerState);
        assertEquals(3000, service.getDuration());

        Notification playing = shadowOf(service).getLastForegroundNotification();
        // The notification's content intent must reopen the playlist's owner class with
        // AutoPlayTrack set to the playing index, 1.
        Intent open = shadowOf(playing.contentIntent).getSavedIntent();
        assertEquals(playlist.ownerClassName, open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("AutoPlayTrack", -1));
    }

    @Test
    public void pauseResumeStopNextAndPrevious() {
        send(service.getPlayAction(), 0);
        run(200);
        // Pause and resume take effect within onStartCommand, so no time is advanced before the
        // state checks.
        send(service.getPauseAction(), -1);
        assertEquals(AudioService.PlaybackState.Paused, service.getState());
        send(service.getPlayAction(), -1);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        // The resumed track is in the foreground again, with its notification.
        assertFalse(shadowOf(service).isForegroundStopped());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Morning", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        send(service.getNextAction(), -1);
        run(200);
        assertEquals("Evening", service.getCurrentItem().title);
        // Next on the last track leaves the index at 1.
        send(service.getNextAction(), -1);
        assertEquals(1, playlist.getCurrentIndex());
        send(service.getPreviousAction(), -1);
        run(200);
        assertEquals("Morning", service.getCurrentItem().title);
        send(service.getStopAction(), -1);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        // After a stop the service reports a position of -1.
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void aFinishedTrackAdvancesThenStopsAtTheEnd() {
        send(service.getPlayAction(), 0);
        run(200);
        // Track 0 ends 3000 ms after it starts playing, so Evening must be current.
        run(3000);
        assertEquals("Evening", service.getCurrentItem().title);
        // 3300 ms covers Evening's 100 ms preparation and 3000 ms length; as the last track, it
        // must then stop.
        run(3300);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
    }

    @Test
    public void aFinishedTrackRepeatsUnderRepeatOne() {
        // Under ONE_TRACK the finished track restarts, so after 3300 ms the index stays 1 and the
        // state is Playing.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1);
        run(200);
        run(3300);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
    }

    @Test
    public void aDataSourceThatFailsGivesAnError() {
        // The host knows no media at all now.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // With no media info the data source fails at once: the state must be Stopped within 10 ms
        // and one error names the track, Morning.
        send(service.getPlayAction(), 0);
        run(10);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        assertEquals(List.of("Unable to play Morning"), errors);
    }

    @Test
    public void anIndexThatIsNoTrackPlaysNothing() {
        // Index 5 is past the end of the two-track playlist, so playback must stay Stopped and no
        // state broadcast may be sent.
        send(service.getPlayAction(), 5);
        run(200);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        assertTrue(states.isEmpty());
    }
}
