/*
 * Exercises the per-screen playlist manager services end to end under Robolectric. Each test
 * builds an EXPAND, LOAD, SAVE or CANCEL intent and runs it through handle, which creates the
 * service, handles the intent on the test thread and then drains the main looper so that posted
 * local broadcasts arrive. The test then checks the broadcast actions, the status extras, the
 * playlist held through the manager's static accessors, the saved file and the stored status. A
 * receiver registered before each test records every broadcast of the four screens' managers in
 * arrival order. Tests that reach the network start a MediaHost on port 8619, and stopHost shuts
 * it down after each test.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mediahost.MediaHost;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Package prefix ending in a dot, from which the action, extra and preference names are built.
     */
    static final String P = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.";
    /**
     * Extra names carry no screen name, unlike actions; for example EXTRA + "FILENAME" gives
     * "...PlaylistManager.extra.FILENAME" for every manager.
     */
    private static final String EXTRA = P + "PlaylistManager.extra.";
    /**
     * Name of the file in the app's private files that the expand tests save and the load tests
     * read back.
     */
    private static final String FILE = "Audio619274_playlist.json";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time and tests
     * can read its first or last entry.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private MediaHost host;

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        // One filter covers 4 screens times 5 broadcast names, which is 20 actions, so any
        // manager's reply is recorded.
        for (String screen : new String[] {"Audio618478", "Audio619267", "Audio619269", "Audio619274"}) {
            for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(P + screen + ".PlaylistManager.broadcast." + name);
            }
        }
        // The default category lets broadcasts that carry it match. Intents without categories
        // still match, because a filter's extra categories are not required of them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void stopHost() {
        // Host is null in tests that never start one.
        if (host != null) {
            host.stop();
        }
    }

    /** The playlist Audio619274 hands its manager before expanding. */
    private static Playlist screenPlaylist(Context context, String folder) {
        // No items are added, so the built playlist carries only its folder and its owner class
        // name.
        Playlist.Expander expander = new Playlist.Expander(context);
        expander.folder = folder;
        expander.ownerClassName = P + "Audio619274";
        return expander.build();
    }

    /**
     * Finds the screen's four resource arrays by name. For screen "Audio619274" the files array is
     * "Audio619274_track_files". getIdentifier returns 0 when no array has that name. Because
     * SAVE_AFTER_EXPANDING is true, a successful run ends with PLAYLIST_SAVED after
     * PLAYLIST_EXPANDED.
     */
    static Intent expandIntent(Context context, Class<? extends IntentService> manager, String screen, String file) {
        String prefix = screen + "_track_";
        return new Intent(P + screen + ".PlaylistManager.action.EXPAND", null, context, manager)
                .putExtra(EXTRA + "FILES_RES_ID", context.getResources().getIdentifier(prefix + "files", "array", context.getPackageName()))
                .putExtra(EXTRA + "TITLES_RES_ID", context.getResources().getIdentifier(prefix + "titles", "array", context.getPackageName()))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", context.getResources().getIdentifier(prefix + "descriptions", "array", context.getPackageName()))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", context.getResources().getIdentifier(prefix + "types", "array", context.getPackageName()))
                .putExtra(EXTRA + "FILENAME", file)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /**
     * maxAge is in milliseconds and decides whether the saved file counts as fresh or stale.
     */
    private Intent loadIntent(String file, long maxAge) {
        return new Intent(P + "Audio619274.PlaylistManager.action.LOAD", null, context, Audio619274_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    private void handle(Class<? extends IntentService> manager, Intent intent) {
        // handleIntent runs the work synchronously, and idling afterwards delivers the broadcasts
        // the service posted meanwhile.
        Robolectric.buildIntentService(manager, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent last() {
        // Throws if nothing was received, which fails the test.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private static String action(Intent broadcast) {
        // Keeps the text after the last dot. For example
        // "...PlaylistManager.broadcast.PLAYLIST_SAVED" gives "PLAYLIST_SAVED".
        return broadcast.getAction().substring(broadcast.getAction().lastIndexOf('.') + 1);
    }

    private void expandAgainstTheHost() throws IOException {
        host = MediaHost.start(new File("media"), 8619, "radio.ogg");
        Audio619274_PlaylistManager.setLoadedPlaylist(screenPlaylist(context, "Audio619274/playlist_3"));
        handle(Audio619274_PlaylistManager.class, expandIntent(context, Audio619274_PlaylistManager.class, "Audio619274", FILE));
    }

    @Test
    public void expandingReplacesTheRemotePlaylistWithItsTracksAndSavesThem() throws IOException {
        expandAgainstTheHost();
        Playlist expanded = Audio619274_PlaylistManager.getLoadedPlaylist();
        // The screen's remote playlist entry is replaced by the tracks it lists, four here. The
        // track at index 2 keeps its absolute URL on the host.
        assertEquals(4, expanded.size());
        assertEquals("Rain", expanded.getItem(0).title);
        assertEquals("Studio Voice", expanded.getItem(0).artist);
        assertEquals("http://127.0.0.1:8619/tracks/river.ogg", expanded.getItem(2).uri);
        assertEquals("Sunrise", expanded.getItem(3).title);
        assertEquals("Audio619274/playlist_3", expanded.folder);
        // The first broadcast reports the expansion with the folder as playlist id, and the last
        // reports the save.
        assertEquals("PLAYLIST_EXPANDED", action(broadcasts.get(0)));
        assertEquals("Audio619274/playlist_3", broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals("PLAYLIST_SAVED", action(last()));
        assertTrue(context.getFileStreamPath(FILE).exists());
        // The finished save is also recorded as the manager's stored status.
        assertEquals(PlaylistStatus.SAVED, Audio619274_PlaylistManager.readStatus(new android.content.ContextWrapper(context)));
    }

    @Test
    public void theSavedFileLoadsWhileFreshAndIsStaleOnceOlderThanTheMaximumAge() throws Exception {
        expandAgainstTheHost();
        // Clearing the in-memory playlist forces the following load to come from the saved file.
        Audio619274_PlaylistManager.setLoadedPlaylist(null);
        handle(Audio619274_PlaylistManager.class, loadIntent(FILE, 60000L));
        assertEquals("PLAYLIST_LOADED", action(last()));
        assertEquals("Audio619274/playlist_3", last().getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(4, Audio619274_PlaylistManager.getLoadedPlaylist().size());

        // Sleeping 5 ms guarantees that the file is older than the 1 ms maximum age, so the second
        // load reports STALE.
        Thread.sleep(5);
        handle(Audio619274_PlaylistManager.class, loadIntent(FILE, 1L));
        assertEquals("PLAYLIST_NOT_LOADED", action(last()));
        assertEquals("STALE", last().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aMissingFileIsNotFound() {
        handle(Audio619274_PlaylistManager.class, loadIntent("missing_playlist.json", 60000L));
        assertEquals("PLAYLIST_NOT_LOADED", action(last()));
        assertEquals("NOT_FOUND", last().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aServerErrorFailsTheExpansion() throws IOException {
        // The temporary media folder holds only radio.ogg, so the files the expansion asks the
        // host for are absent. The expansion ends in ERROR with status ERROR_EXPANDING.
        File empty = Files.createTempDirectory("media").toFile();
        Files.copy(new File("media/radio.ogg").toPath(), new File(empty, "radio.ogg").toPath());
        host = MediaHost.start(empty, 8619, "radio.ogg");
        Audio619274_PlaylistManager.setLoadedPlaylist(screenPlaylist(context, "Audio619274/playlist_3"));
        handle(Audio619274_PlaylistManager.class, expandIntent(context, Audio619274_PlaylistManager.class, "Audio619274", FILE));
        assertEquals("ERROR", action(last()));
        assertEquals("ERROR_EXPANDING", last().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void savingWithoutAPlaylistFails() {
        // With no playlist there is nothing to write, so SAVE must fail with ERROR_SAVING.
        Audio619274_PlaylistManager.setLoadedPlaylist(null);
        handle(Audio619274_PlaylistManager.class, new Intent(P + "Audio619274.PlaylistManager.action.SAVE", null, context,
                Audio619274_PlaylistManager.class).putExtra(EXTRA + "FILENAME", FILE));
        assertEquals("ERROR", action(last()));
        assertEquals("ERROR_SAVING", last().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aCancelRequestTurnsLoadAndExpandIntoCancelled() {
        Intent cancel = new Intent(P + "Audio619274.PlaylistManager.action.CANCEL", null, context, Audio619274_PlaylistManager.class);
        Audio619274_PlaylistManager.setLoadedPlaylist(screenPlaylist(context, "Audio619274/playlist_3"));
        IntentServiceController<Audio619274_PlaylistManager> expand = Robolectric.buildIntentService(Audio619274_PlaylistManager.class,
                expandIntent(context, Audio619274_PlaylistManager.class, "Audio619274", FILE)).create();
        // The cancel is delivered through onStartCommand before handleIntent runs the expand, so
        // the work sees the cancel from its start and reports CANCELLED_EXPANDING.
        expand.get().onStartCommand(cancel, 0, 1);
        expand.handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));

        IntentServiceController<Audio619274_PlaylistManager> load = Robolectric.buildIntentService(Audio619274_PlaylistManager.class,
                loadIntent(FILE, 0L)).create();
        // The load case repeats the same order of calls with a fresh service instance.
        load.get().onStartCommand(cancel, 0, 1);
        load.handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CANCELLED_LOADING", last().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void cancelStopsAnExpansionThatIsStillReading() throws Exception {
        host = MediaHost.start(new File("media"), 8619, "radio.ogg");
        // Built without a context, straight from a folder and an owner class name.
        final Playlist.Expander expander = new Playlist.Expander("Audio619274/playlist_3", P + "Audio619274");
        // The live stream never ends, so reading it as a playlist lasts until it is cancelled.
        Thread reading = new Thread(() -> expander.expand(new String[] {"http://127.0.0.1:8619/stream"},
                new String[] {"Endless"}, new String[] {""}, new String[] {"PLAYLIST"}));
        reading.start();
        // Half a second gives the background read time to begin, so isRunning is checked while it
        // is in progress.
        Thread.sleep(500);
        assertTrue(expander.isRunning());
        expander.cancel();
        // The join is bounded to 5 s, so an expansion that ignores the cancel fails the isAlive
        // check instead of hanging the test.
        reading.join(5000);
        assertFalse(reading.isAlive());
        assertTrue(expander.isCancelled());
    }

    @Test
    public void theStoredStatusTellsWhatTheManagerIsDoing() {
        android.content.ContextWrapper wrapper = new android.content.ContextWrapper(context);
        // The status is a "STATUS" string in the manager's own preferences file. commit writes it
        // synchronously, so the checks below read the new value.
        context.getSharedPreferences(P + "Audio619274.PlaylistManager", Context.MODE_PRIVATE).edit().putString("STATUS", "LOADING").commit();
        // LOADING counts as loading-or-expanding but not as expanding or saving-or-expanding.
        // EXPANDING then satisfies both checks that involve expanding.
        assertTrue(Audio619274_PlaylistManager.isLoadingOrExpanding(wrapper));
        assertFalse(Audio619274_PlaylistManager.isExpanding(wrapper));
        assertFalse(Audio619274_PlaylistManager.isSavingOrExpanding(wrapper));
        context.getSharedPreferences(P + "Audio619274.PlaylistManager", Context.MODE_PRIVATE).edit().putString("STATUS", "EXPANDING").commit();
        assertTrue(Audio619274_PlaylistManager.isExpanding(wrapper));
        assertTrue(Audio619274_PlaylistManager.isSavingOrExpanding(wrapper));
    }

    @Test
    public void everyOtherManagerExpandsItsScreensTracksAndLoadsThemBack() {
        Object[][] managers = {
                {Audio618478_PlaylistManager.class, "Audio618478", 2},
                {Audio619267_PlaylistManager.class, "Audio619267", 2},
                {Audio619269_PlaylistManager.class, "Audio619269", 2}};
        // These three managers take their screen playlist through setCurrentPlaylist rather than
        // setLoadedPlaylist.
        Audio618478_PlaylistManager.setCurrentPlaylist(screenPlaylist(context, "Audio618478/playlist_0"));
        Audio619267_PlaylistManager.setCurrentPlaylist(screenPlaylist(context, "Audio619267/playlist_1"));
        Audio619269_PlaylistManager.setCurrentPlaylist(screenPlaylist(context, "Audio619269/playlist_2"));
        for (Object[] row : managers) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> manager = (Class<? extends IntentService>) row[0];
            String screen = (String) row[1];
            String file = screen + "_playlist.json";
            // Clearing per manager makes last() refer to that manager's own replies.
            broadcasts.clear();
            handle(manager, expandIntent(context, manager, screen, file));
            // The screen name is the assertion message, so a failure names the manager.
            assertEquals(screen, "PLAYLIST_SAVED", action(last()));
            handle(manager, new Intent(P + screen + ".PlaylistManager.action.LOAD", null, context, manager)
                    .putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", 60000L));
            assertEquals(screen, "PLAYLIST_LOADED", action(last()));
            assertTrue(screen, last().getStringExtra(EXTRA + "PLAYLIST_ID").startsWith(screen + "/playlist_"));
        }
    }

    @Test
    public void aPlayRequestForAPlaylistTheServiceLacksLoadsItThroughItsManager() throws IOException {
        expandAgainstTheHost();
        // Every media source reports 3000 ms long and 100 ms to prepare, so the player can leave
        // the Stopped state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // The service receives the manager's LOAD request wrapped in a PendingIntent to fire when
        // it lacks the playlist.
        PendingIntent load = PendingIntent.getService(context, 1, Audio619274_PlaylistManager.createLoadIntent(context, FILE),
                PendingIntent.FLAG_IMMUTABLE);
        // Asks to play track 2 of a playlist the service does not hold, so it stays Stopped and
        // fires the load intent instead.
        service.onStartCommand(new Intent(service.getPlayAction())
                .putExtra(P + "extra.TRACK_INDEX", 2)
                .putExtra(P + "extra.PLAYLIST_ID", "Audio619274/playlist_3")
                .putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX", P + "Audio619274.PlaylistManager.")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", load), 0, 1);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());

        // The started-service intent is the LOAD that the pending intent sent. Running it lets the
        // service pick up the loaded playlist and prepare track 2, "River".
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        handle(Audio619274_PlaylistManager.class, sent);
        assertEquals(AudioService.PlaybackState.Preparing, service.getState());
        assertEquals("River", service.getCurrentItem().title);
        assertEquals("Audio619274/playlist_3", service.getPlaylist().playlistId);
    }
}
