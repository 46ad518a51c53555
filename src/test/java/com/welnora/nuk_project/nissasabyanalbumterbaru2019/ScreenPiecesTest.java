/*
 * Checks the parts the screens use, each on its own. PlaylistAdapter runs inside a bare activity
 * that records taps and menu choices. StreamInfoTask is tested against MediaHost, against a plain
 * HTTP server without status figures and against no server. AssetInfoTask is tested with tags
 * registered in ShadowMediaMetadataRetriever. SetRingtoneService is tested for each sound type and
 * for an unreadable track, and TimeFormat for its output forms. Background tasks are awaited with
 * waitUntil, which polls and idles the main looper so that results posted to the main thread are
 * delivered.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediahost.MediaHost;

@RunWith(RobolectricTestRunner.class)
public class ScreenPiecesTest {
    /**
     * Prefix of SetRingtoneService's action and extra names.
     */
    private static final String RINGTONE = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.";
    private final Context context = RuntimeEnvironment.getApplication();

    /** A screen that lists a playlist and records what its rows report. */
    public static class ListScreen extends Activity implements PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
        final List<String> reports = new ArrayList<>();

        @Override
        public void onPlaylistItemClick(int position) {
            reports.add("tap " + position);
        }

        @Override
        public void onCreateItemContextMenu(ContextMenu menu, int position) {
            // Group 6 with the row position as item id, so the selection reveals which row it came
            // from.
            menu.add(6, position, 0, "Track info");
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            reports.add("menu " + item.getGroupId() + " " + item.getItemId());
            return true;
        }
    }

    /** Idles the main looper until done says so, as background work ends. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each round. The final
        // assert fails if done never becomes true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theAdapterShowsOneRowPerTrackAndReportsTapsAndMenuChoicesWithTheRowsPosition() {
        ListScreen screen = Robolectric.setupActivity(ListScreen.class);
        Playlist playlist = PlaylistTest.build(context, "Audio618478/playlist_0");
        playlist.setCurrentIndex(1);
        RecyclerView list = new RecyclerView(screen);
        screen.setContentView(list);
        PlaylistAdapter adapter = new PlaylistAdapter(screen, screen, screen, playlist, R.layout.audio_list_row_audio618478);
        list.setAdapter(adapter);
        // The list's first child holds the rows, one per track.
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals("Evening", ((TextView) rows.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
        // Only the row at the current index, 1, is shown activated.
        assertTrue(rows.getChildAt(1).isActivated() && !rows.getChildAt(0).isActivated());
        assertEquals("Morning", ((AudioItem) adapter.getItem(0)).title);
        // A position past the last track gives null.
        assertNull(adapter.getItem(2));

        rows.getChildAt(1).performClick();
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        rows.getChildAt(1).createContextMenu(menu);
        // The window hands the chosen item of a context menu to its activity.
        screen.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(0));
        // A tap on row 1 reports "tap 1", and choosing its menu item reports group 6 with item id
        // 1.
        assertEquals(List.of("tap 1", "menu 6 1"), screen.reports);
    }

    @Test
    public void streamInfoReadsTheStatusFiguresOrReportsABadPageWithTheStreamUrl() throws Exception {
        // MediaHost answers the status page with figures for its stream on port 8619.
        MediaHost host = MediaHost.start(new File("media"), 8619, "radio.ogg");
        final List<Object> results = new ArrayList<>();
        ShoutcastInfoDownloader.DownloadListener listener = new ShoutcastInfoDownloader.DownloadListener() {
            @Override
            public void onShoutcastInfo(ShoutcastInfo info) {
                results.add(info);
            }

            @Override
            public void onBadResponse(String streamUrl, int code) {
                results.add(streamUrl + " " + code);
            }
        };
        try {
            new StreamInfoTask(listener).execute("http://127.0.0.1:8619/stream");
            waitUntil(() -> results.size() == 1);
            ShoutcastInfo info = (ShoutcastInfo) results.get(0);
            assertEquals(1, info.status);
            assertEquals(32, info.maxListeners);
            assertEquals(30, info.bitrate);
            assertEquals("Live Radio", info.getSongTitle());
        } finally {
            host.stop();
        }
        // Servers that give no status: a page without figures, an error status, no server at all.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] page = "<html><body>Not a stream server</body></html>".getBytes();
            // Only /7.html answers 200, and its page has no figures. Every other path gets 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/7.html") ? 200 : 404, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        other.start();
        String bad = "http://127.0.0.1:" + other.getAddress().getPort() + "/live";
        try {
            new StreamInfoTask(listener).execute(bad);
            // The bad server yields one report, carrying the stream URL and code -1.
            waitUntil(() -> results.size() == 2);
        } finally {
            // stop(0) closes the server without waiting for exchanges.
            other.stop(0);
        }
        // MediaHost was stopped above, so nothing listens on 8619 now and the report carries code
        // -2.
        new StreamInfoTask(listener).execute("http://127.0.0.1:8619/stream");
        waitUntil(() -> results.size() == 3);
        assertEquals(List.of(bad + " -1", "http://127.0.0.1:8619/stream -2"), results.subList(1, 3));
    }

    @Test
    public void assetInfoReadsABundledTracksTags() throws Exception {
        AssetFileDescriptor asset = context.getAssets().openFd("Audio618478/playlist_0/morning.ogg");
        // The host's media framework knows these tags of the file.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        // The tags are keyed by the asset's descriptor, offset and length, so they match only a
        // retriever given that same region.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Morning");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Studio Voice");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DATE, "2019");
        final List<TrackInfo> results = new ArrayList<>();
        new AssetInfoTask(results::add).execute(asset);
        waitUntil(() -> results.size() == 1);
        assertEquals("Morning", results.get(0).title);
        assertEquals("Studio Voice", results.get(0).artist);
        assertEquals("2019", results.get(0).year);
        // No album tag was added, so album stays null.
        assertNull(results.get(0).album);
    }

    @Test
    public void setRingtoneServiceSetsEachSoundTypeAndRefusesATrackItCannotRead() {
        final List<String> replies = new ArrayList<>();
        IntentFilter filter = new IntentFilter(RINGTONE + "RINGTONE_SET");
        filter.addAction(RINGTONE + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Removing the prefix leaves "RINGTONE_SET" or "ERROR".
                replies.add(intent.getAction().substring(RINGTONE.length()));
            }
        }, filter);
        AudioItem morning = PlaylistTest.build(context, "Audio618478/playlist_0").getItem(0);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int type : types) {
            Robolectric.buildIntentService(SetRingtoneService.class, new Intent(context, SetRingtoneService.class)
                    .putExtra(RINGTONE + "AUDIO_ITEM", morning).putExtra(RINGTONE + "AUDIO_FOLDER", "Audio618478/playlist_0")
                    .putExtra(RINGTONE + "RINGTONE_TYPE", type)).create().handleIntent();
            Uri set = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            assertNotNull(set);
            // The newest insert into the content resolver holds the flags. IS_ALARM is true only
            // for an alarm, and IS_RINGTONE is true only for a ringtone.
            ContentValues values = shadowOf(context.getContentResolver()).getInsertStatements().get(
                    shadowOf(context.getContentResolver()).getInsertStatements().size() - 1).getContentValues();
            assertEquals(type == RingtoneManager.TYPE_ALARM, values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
            assertEquals(type == RingtoneManager.TYPE_RINGTONE, values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Toasts appear once the looper runs, and the latest one is from the last type set, the
        // alarm.
        assertEquals("Morning is now the alarm sound.", ShadowToast.getTextOfLatestToast());

        // The track is not found in this folder, so the service cannot read it and replies ERROR.
        Robolectric.buildIntentService(SetRingtoneService.class, new Intent(context, SetRingtoneService.class)
                .putExtra(RINGTONE + "AUDIO_ITEM", morning).putExtra(RINGTONE + "AUDIO_FOLDER", "no_such_folder")
                .putExtra(RINGTONE + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("RINGTONE_SET", "RINGTONE_SET", "RINGTONE_SET", "ERROR"), replies);
        assertEquals("Unable to set Morning as the ringtone.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeFormatShowsMinutesAndSecondsAndHoursPastAnHour() {
        assertEquals("0:00", TimeFormat.format(0));
        // Milliseconds are truncated to whole seconds, so 7999 gives 0:07. 725000 is 12 min 5 s,
        // and 3723000 is 1 h 2 min 3 s, shown as h:mm:ss.
        assertEquals("0:07", TimeFormat.format(7999));
        assertEquals("12:05", TimeFormat.format(725000));
        assertEquals("1:02:03", TimeFormat.format(3723000));
    }
}
