/*
 * Tests the live-stream screen, opened as screen 2. It covers playing and pausing the stream, and
 * a screen opened from the playback notification that must not restart its track after a rotation.
 * It also covers the track info with and without the stream server's status figures, and the row
 * menu, ringtone refusal and sharing, where the stream row differs from a file row. The info tests
 * serve port 8619 themselves, once with MediaHost and once with a bare HttpServer that answers
 * 404, and they wait for the dialog by polling.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static com.welnora.nuk_project.nissasabyanalbumterbaru2019.ScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mediahost.MediaHost;

@RunWith(RobolectricTestRunner.class)
public class Audio619269Test {
    private ScreenHost host;
    private Audio619269 screen;

    @Before
    public void open() throws Exception {
        host = new ScreenHost();
        screen = (Audio619269) host.open(2).get();
    }

    /**
     * Text of a view in the most recent dialog; call it only once infoShown holds.
     */
    private static String infoText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * True once the latest dialog holds the info view and is still showing; the showing check
     * matters when a cancelled info dialog is still the latest, as before the second request in
     * the failing-status test.
     */
    private static boolean infoShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.scrollview) != null;
    }

    @Test
    public void theLiveStreamPlaysAndShowsWhatIsPlayingThenPausesAndStops() {
        ScreenHost.row(screen, 0).performClick();
        host.run(200);
        assertEquals(AudioService.PlaybackState.Playing, host.audio.getState());
        // The service reports the stream row as streaming.
        assertTrue(host.audio.isStreaming());
        assertEquals("Live Radio", text(screen, R.id.track_title));
        screen.findViewById(R.id.pause).performClick();
        host.run(0);
        assertEquals(AudioService.PlaybackState.Paused, host.audio.getState());
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.run(0);
        assertEquals(AudioService.PlaybackState.Stopped, host.audio.getState());
    }

    @Test
    public void theScreenOpenedFromTheNotificationDoesNotReplayItsTrackAfterARotation() {
        ScreenHost.row(screen, 0).performClick();
        host.run(200);
        // The notification's content intent is unwrapped to the intent it would start, and a
        // second screen is built from it, as a tap on the notification would do.
        Intent open = shadowOf(shadowOf(host.audio).getLastForegroundNotification().contentIntent).getSavedIntent();
        ActivityController<Audio619269> reopened = Robolectric.buildActivity(Audio619269.class, open).setup();
        host.run(200);
        reopened.get().findViewById(R.id.pause).performClick();
        host.run(0);
        // The reopened screen is recreated after the pause; playback must stay Paused, so the
        // notification's intent must not start the track again on recreation.
        reopened.recreate();
        host.run(200);
        assertEquals(AudioService.PlaybackState.Paused, host.audio.getState());
    }

    @Test
    public void theStreamsTrackInfoShowsItsServersFigures() throws Exception {
        // Started inside the test and stopped once the dialog shows; the texts are read from the
        // dialog afterwards, with the server down.
        MediaHost media = MediaHost.start(new File("media"), 8619, "radio.ogg");
        try {
            ScreenHost.chooseFromRowMenu(screen, 0, 6);
            ScreenPiecesTest.waitUntil(Audio619269Test::infoShown);
        } finally {
            media.stop();
        }
        String separator = System.getProperty("line.separator");
        // The title view holds the title twice with an empty line between, joined with the
        // platform line separator.
        assertEquals("Live Radio" + separator + separator + "Live Radio", infoText(R.id.title_text));
        String figures = infoText(R.id.shoutcast_text);
        // The figures from the server's status start with the online state and listener counts and
        // end with the bit rate; on failure, the message shows the whole text.
        assertTrue(figures, figures.startsWith("Online" + separator + "Listeners: 0 (0 unique)"));
        assertTrue(figures, figures.endsWith("Bit rate: 30 kbit/s"));
    }

    @Test
    public void aStreamWhoseStatusPageFailsShowsItsInfoWithoutFiguresAndIsNotAskedAgain() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        // A server on the same port answers every request with 404 and no body and counts the
        // requests, so the status page fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8619), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            ScreenHost.chooseFromRowMenu(screen, 0, 6);
            ScreenPiecesTest.waitUntil(Audio619269Test::infoShown);
            assertEquals("Live Radio", infoText(R.id.title_text));
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_heading).getVisibility());
            // The progress dialog (3) is removed from the screen.
            assertNull(shadowOf(screen).getDialogById(3));
            // The info dialog is cancelled so that infoShown can tell the second request's dialog
            // apart from it.
            ShadowDialog.getLatestDialog().cancel();
            host.run(0);
            ScreenHost.chooseFromRowMenu(screen, 0, 6);
            ScreenPiecesTest.waitUntil(Audio619269Test::infoShown);
        } finally {
            server.stop(0);
        }
        // The status page was asked only once over both requests, so the failure is remembered for
        // the stream.
        assertEquals(1, asked.get());
    }

    @Test
    public void theLiveStreamsRowMenuHasNoDownloadItem() {
        List<Integer> stream = ScreenHost.rowMenuGroups(screen, 0);
        assertTrue(stream.contains(14));
        // The stream row has group 14 but none of 11, 12, 13 and 19, while the file row 1 has all
        // four.
        assertTrue(Collections.disjoint(stream, List.of(11, 12, 13, 19)));
        assertTrue(ScreenHost.rowMenuGroups(screen, 1).containsAll(List.of(11, 12, 13, 19)));
    }

    @Test
    public void aLiveStreamIsRefusedAsARingtone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenHost.chooseFromRowMenu(screen, 0, 1);
        host.run(0);
        // The ringtone group on the stream row ends in this toast instead of a setting, even with
        // storage mounted and the permission granted.
        assertEquals("A live stream cannot be set as the ringtone.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTheStream() {
        ScreenHost.chooseFromRowMenu(screen, 0, 4);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        Intent share = sent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        // The stream's share text carries its address, /stream on the local port.
        assertEquals("Listening to Live Radio http://127.0.0.1:8619/stream", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
