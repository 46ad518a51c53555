/*
 * Tests the download and cache pipeline: the FileDownloader intent service,
 * DownloadManager.download, AudioCacheService with the loader, saver and updater services it
 * starts, and AudioCacheMap's eviction. setUp starts a media server on port 8619 and registers one
 * local broadcast receiver for every FileDownloader and AudioCache broadcast. The receiver appends
 * to events and received in step, so the same index names an event and its intent. setUp also
 * clears the maps AudioCacheService.putCacheMap holds for the three cache file names before a
 * fresh service is created. Services the cache starts do not run by themselves; runStarted takes
 * the next started request for a given class and runs it on the test thread.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediahost.MediaHost;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Package prefix of every action and extra name; the receiver strips it, so events read like
     * "FileDownloader.broadcast.DOWNLOADED".
     */
    private static final String P = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.";
    private static final String TRACK = "http://127.0.0.1:8619/tracks/sunrise.ogg";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the STATUS extra for status-change broadcasts and the unprefixed action for all
     * others; received holds the matching intents in the same order.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Intent> received = new ArrayList<>();
    private MediaHost host;
    private AudioCacheService cache;

    @Before
    public void setUp() throws IOException {
        host = MediaHost.start(new File("media"), 8619, "radio.ogg");
        IntentFilter filter = new IntentFilter();
        // Lists the five FileDownloader broadcast actions the tests watch for.
        for (String name : new String[] {"DOWNLOADING", "PROGRESS", "DOWNLOADED", "CANCELLED", "ERROR"}) {
            filter.addAction(P + "FileDownloader.broadcast." + name);
        }
        // Lists the seven AudioCache broadcast actions, including STATUS_CHANGE, whose status the
        // receiver records in place of the action.
        for (String name : new String[] {"STATUS_CHANGE", "ALREADY_IN_CACHE", "DOWNLOADED", "DELETED", "ERROR", "SAVED", "LOADED"}) {
            filter.addAction(P + "AudioCache.broadcast." + name);
        }
        // An intent that carries CATEGORY_DEFAULT, such as the one sent in
        // aDownloadForAnotherCacheFileIsRecordedThere, matches a filter only if the filter lists
        // that category too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction().substring(P.length());
                // For example, a STATUS_CHANGE broadcast whose status extra is "QUEUED" is
                // recorded as just "QUEUED".
                events.add(action.endsWith("STATUS_CHANGE") ? intent.getStringExtra(P + "extra.STATUS") : action);
                received.add(intent);
            }
        }, filter);
        // Resets the stored cache maps for each file name the tests use, so no entries carry over
        // from an earlier test into the new service.
        for (String name : new String[] {"Audio619267_cache.dat", "other_cache.dat", "audio_cache.dat"}) {
            AudioCacheService.putCacheMap(name, null);
        }
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    private static void idle() {
        // Local broadcasts are delivered from the main looper, so events only fill up once it has
        // been idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next request the app started for that service, as the system would. */
    private <S extends IntentService> IntentServiceController<S> runStarted(Class<S> service) {
        Intent intent;
        // Skips and drops started intents for other services; if no matching request remains,
        // getNextStartedService gives null and the test fails with a NullPointerException.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        IntentServiceController<S> controller = Robolectric.buildIntentService(service, intent).create();
        // handleIntent runs the service's work on the test thread and returns when it is done;
        // idling afterwards delivers the broadcasts it sent.
        controller.handleIntent();
        idle();
        return controller;
    }

    private void waitFor(String event) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart, about 2 s in all, idling each time, for events
        // produced off the main thread; on a timeout the assertion message lists the events seen
        // so far.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(events.toString(), events.contains(event));
    }

    private Intent download(String uri) {
        // Every download request made this way writes to track.ogg in the app's cache directory.
        return new Intent(context, FileDownloader.class).putExtra(P + "extra.FROM_URI", uri)
                .putExtra(P + "extra.TO_PATH", new File(context.getCacheDir(), "track.ogg").getPath());
    }

    private void cacheCommand(String action, String uri) {
        // Calls onStartCommand directly with start id 1 rather than going through the system, then
        // idles so the command's broadcasts arrive.
        cache.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", uri), 0, 1);
        idle();
    }

    @Test
    public void fileDownloaderDownloadsAUrlToAPath() throws IOException {
        // Runs the downloader synchronously, so all three broadcasts have been sent before the
        // looper is idled.
        Robolectric.buildIntentService(FileDownloader.class, download(TRACK)).create().handleIntent();
        idle();
        assertEquals(Arrays.asList("FileDownloader.broadcast.DOWNLOADING", "FileDownloader.broadcast.PROGRESS",
                "FileDownloader.broadcast.DOWNLOADED"), events);
        File file = new File(context.getCacheDir(), "track.ogg");
        // received.get(1) is the PROGRESS broadcast; its TOTAL_BYTES must equal the length of the
        // finished file.
        assertEquals(file.length(), received.get(1).getLongExtra(P + "extra.TOTAL_BYTES", 0));
        // The download must be a byte-for-byte copy of the server's media/tracks/sunrise.ogg.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("media/tracks/sunrise.ogg").toPath()), Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aDownloadIntoAFolderIsNamedAfterItsUrl() {
        // With TO_PATH naming a folder, the file takes the URL's last path segment, so the result
        // is <cache dir>/sunrise.ogg, reported as an absolute path in the DOWNLOADED broadcast.
        Robolectric.buildIntentService(FileDownloader.class, download(TRACK)
                .putExtra(P + "extra.TO_PATH", context.getCacheDir().getPath())).create().handleIntent();
        idle();
        assertEquals("FileDownloader.broadcast.DOWNLOADED", events.get(events.size() - 1));
        assertEquals(new File(context.getCacheDir(), "sunrise.ogg").getAbsolutePath(),
                received.get(events.size() - 1).getStringExtra(P + "extra.TO_PATH"));
    }

    @Test
    public void fileDownloaderWithoutATargetOrWithAFailedStatusGivesAnError() {
        // The first request has no TO_PATH extra and must fail with "Invalid parameters"; the
        // second asks for a file the server lacks and must fail with a message starting "HTTP
        // 404".
        Robolectric.buildIntentService(FileDownloader.class, new Intent(context, FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", TRACK)).create().handleIntent();
        Robolectric.buildIntentService(FileDownloader.class, download("http://127.0.0.1:8619/missing.ogg")).create().handleIntent();
        idle();
        assertEquals("FileDownloader.broadcast.ERROR", events.get(0));
        assertEquals("Invalid parameters", received.get(0).getStringExtra(P + "extra.ERROR_MESSAGE"));
        // events.size() - 1 indexes both lists, since they grow together.
        assertEquals("FileDownloader.broadcast.ERROR", events.get(events.size() - 1));
        assertTrue(received.get(events.size() - 1).getStringExtra(P + "extra.ERROR_MESSAGE").startsWith("HTTP 404"));
    }

    @Test
    public void anUnacceptableContentTypeIsRefused() {
        try {
            // The server answers 7.html as text/html, which download must refuse with an
            // IOException; fail() catches the case where the call returns normally.
            DownloadManager.download("http://127.0.0.1:8619/7.html", new File(context.getCacheDir(), "page"), "audio/*",
                    Arrays.asList("text/html"), null);
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("Unacceptable content type text/html"));
        }
    }

    @Test
    public void aCancelStopsTheRunningDownload() throws Exception {
        // Stops the shared server so a new one can take port 8619 with a folder whose only file is
        // the endless noise.bin stream.
        host.stop();
        // A stream that is no Ogg file is sent as fast as it goes, forever.
        File folder = Files.createTempDirectory("media").toFile();
        // 1 << 20 is 1,048,576 zero bytes.
        Files.write(new File(folder, "noise.bin").toPath(), new byte[1 << 20]);
        host = MediaHost.start(folder, 8619, "noise.bin");
        IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class,
                download("http://127.0.0.1:8619/stream")).create();
        // handleIntent blocks the test thread while the stream downloads, so the cancel has to
        // come from another thread, 300 ms later, with start id 2 and the same URI.
        Thread canceller = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            downloader.get().onStartCommand(new Intent(P + "FileDownloader.action.CANCEL")
                    .putExtra(P + "extra.FROM_URI", "http://127.0.0.1:8619/stream"), 0, 2);
        });
        canceller.start();
        downloader.handleIntent();
        idle();
        assertEquals("FileDownloader.broadcast.CANCELLED", events.get(events.size() - 1));
        // The partly written track.ogg must be removed after a cancel.
        assertFalse(new File(context.getCacheDir(), "track.ogg").exists());
    }

    @Test
    public void aCancelledQueuedDownloadIsSkipped() {
        IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class, download(TRACK)).create();
        // The cancel is given before handleIntent runs the queued request, so that request must
        // end with a lone CANCELLED broadcast and no DOWNLOADING or PROGRESS.
        downloader.get().onStartCommand(new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", TRACK), 0, 1);
        downloader.handleIntent();
        idle();
        assertEquals(Arrays.asList("FileDownloader.broadcast.CANCELLED"), events);
    }

    /** Asks for TRACK to be downloaded and played, as a screen's "download and play" does. */
    private void downloadAndPlay() {
        // The play intent is wrapped in an immutable PendingIntent, request code 7, which the
        // cache is expected to fire once the track is ready.
        Intent play = new Intent(P + "audio.action.PLAY", null, context, AudioService.class);
        cache.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", TRACK)
                .putExtra(P + "extra.AUTOPLAY", true)
                .putExtra(P + "extra.AUTOPLAY_INTENT", PendingIntent.getService(context, 7, play, PendingIntent.FLAG_IMMUTABLE)), 0, 1);
        idle();
    }

    @Test
    public void aDownloadIntentPutsATrackIntoTheCacheThenDeleteRemovesIt() throws InterruptedException {
        downloadAndPlay();
        // The cache must run in the foreground while its download is pending.
        assertNotNull(shadowOf(cache).getLastForegroundNotification());
        runStarted(FileDownloader.class);
        // With the FileDownloader broadcasts filtered out, the cache must report the statuses
        // QUEUED, DOWNLOADING and DOWNLOADED, then its own DOWNLOADED broadcast, in that order.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED", "AudioCache.broadcast.DOWNLOADED"),
                events.stream().filter(e -> !e.startsWith("FileDownloader")).toList());
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getItem(TRACK).status);
        File file = new File(cache.getPath(TRACK));
        assertTrue(file.exists());
        assertEquals(file.getPath(), cache.getCacheFilePath(cache.getItem(TRACK).fileName));
        // The next started service after the downloader must be AudioService, started by the
        // autoplay PendingIntent.
        assertEquals(AudioService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(cache).isForegroundStopped());

        // A second request for the cached track must report READY and ALREADY_IN_CACHE with no new
        // download, and still start AudioService.
        events.clear();
        downloadAndPlay();
        assertEquals(Arrays.asList("READY", "AudioCache.broadcast.ALREADY_IN_CACHE"), events);
        assertEquals(AudioService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        cacheCommand("DELETE", TRACK);
        // waitFor polls because the DELETED broadcast may arrive after the command returns.
        waitFor("AudioCache.broadcast.DELETED");
        assertFalse(file.exists());
        assertFalse(cache.isDownloaded(TRACK));
    }

    @Test
    public void aFailedDownloadIsAnError() {
        // The server has no missing.ogg, so the item must end in ERROR status and the service must
        // leave the foreground.
        cacheCommand("DOWNLOAD", "http://127.0.0.1:8619/missing.ogg");
        runStarted(FileDownloader.class);
        assertEquals(CacheItem.Status.ERROR, cache.getItem("http://127.0.0.1:8619/missing.ogg").status);
        assertTrue(events.contains("AudioCache.broadcast.ERROR"));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void withoutANetworkADownloadIsRefusedButADeleteStillWorks() throws InterruptedException {
        // The track is downloaded while a network exists; only then is the active network removed.
        cacheCommand("DOWNLOAD", TRACK);
        runStarted(FileDownloader.class);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        events.clear();
        // Without a network, requestDownload must return false without a broadcast or a foreground
        // start, while deleteDownload still returns true and deletes.
        assertFalse(cache.requestDownload("http://127.0.0.1:8619/tracks/sunset.ogg"));
        assertTrue(events.isEmpty());
        assertTrue(shadowOf(cache).isForegroundStopped());
        assertTrue(cache.deleteDownload(TRACK));
        waitFor("AudioCache.broadcast.DELETED");
    }

    @Test
    public void theCacheIsSavedToItsFileAndSwitchingToItReadsItBack() throws InterruptedException {
        // switchCache starts an AudioCacheLoader, which runs before the download so that the entry
        // goes into the loaded map.
        cache.switchCache("Audio619267_cache.dat");
        runStarted(AudioCacheLoader.class);
        cache.requestDownload(TRACK);
        runStarted(FileDownloader.class);
        // SAVE_CACHE only starts an AudioCacheSaver; the SAVED broadcast and the file appear once
        // that service has run.
        cache.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE"), 0, 1);
        runStarted(AudioCacheSaver.class);
        assertTrue(events.contains("AudioCache.broadcast.SAVED"));
        assertTrue(context.getFileStreamPath("Audio619267_cache.dat").exists());

        // Clears the stored map so the restarted service can only learn of the track by loading
        // the saved file.
        AudioCacheService.putCacheMap("Audio619267_cache.dat", null);
        AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
        assertFalse(restarted.isDownloaded(TRACK));
        restarted.switchCache("Audio619267_cache.dat");
        runStarted(AudioCacheLoader.class);
        assertTrue(restarted.isDownloaded(TRACK));
        assertTrue(new File(restarted.getPath(TRACK)).exists());
    }

    @Test
    public void aLegacyCacheFileIsMergedInAndDeleted() throws Exception {
        // Capacity 16 and no eviction listener; the legacy file holds one READY entry for
        // sunset.ogg.
        AudioCacheMap legacy = new AudioCacheMap(16, null);
        legacy.setStatus("http://127.0.0.1:8619/tracks/sunset.ogg", CacheItem.Status.READY);
        legacy.save(context, "audio_cache.dat");
        cache.switchCache("Audio619267_cache.dat");
        runStarted(AudioCacheLoader.class);
        // mergeAndDelete starts a second loader, which merges the legacy entries in and then
        // deletes the file; deletion is polled for up to about 2 s.
        cache.mergeAndDelete("audio_cache.dat");
        runStarted(AudioCacheLoader.class);
        assertTrue(cache.contains("http://127.0.0.1:8619/tracks/sunset.ogg"));
        for (int i = 0; i < 200 && context.getFileStreamPath("audio_cache.dat").exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(context.getFileStreamPath("audio_cache.dat").exists());
        // Once merged, the legacy file is not looked for again.
        cache.mergeAndDelete("audio_cache.dat");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aDownloadForAnotherCacheFileIsRecordedThere() throws IOException {
        cache.switchCache("Audio619267_cache.dat");
        runStarted(AudioCacheLoader.class);
        // Imitates a FileDownloader DOWNLOADED broadcast whose AUDIO_CACHE_FILENAME names
        // other_cache.dat, not the active cache file.
        Intent downloaded = new Intent(P + "FileDownloader.broadcast.DOWNLOADED").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(P + "extra.FROM_URI", TRACK).putExtra(P + "extra.TO_PATH", "/cache/x_sunrise.ogg")
                .putExtra(P + "extra.AUDIO_CACHE_FILENAME", "other_cache.dat");
        LocalBroadcastManager.getInstance(context).sendBroadcast(downloaded);
        idle();
        // The service is expected to start an AudioCacheUpdater that records the download in
        // other_cache.dat and leaves the active cache without the track.
        runStarted(AudioCacheUpdater.class);
        assertTrue(events.contains("AudioCache.broadcast.DOWNLOADED"));
        AudioCacheMap other = AudioCacheMap.load(context, "other_cache.dat", 16);
        assertTrue(other.isDownloaded(TRACK));
        // The stored file name is the last segment of TO_PATH, "x_sunrise.ogg".
        assertEquals("x_sunrise.ogg", other.getFileName(TRACK));
        assertFalse(cache.contains(TRACK));
    }

    @Test
    public void pastItsCapacityTheMapDropsTheOldestItemAndItsFile() throws IOException {
        final List<String> deleted = new ArrayList<>();
        // Capacity 2; the listener records each evicted item as "uri done".
        AudioCacheMap map = new AudioCacheMap(2, (uri, path, done) -> deleted.add(uri + " " + done));
        File old = new File(map.getDirectory(), "old.ogg");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] {1});
        // Inserts a, b and c in that order; c exceeds the capacity of 2, so a, the oldest, must be
        // dropped, its file deleted and "a true" reported.
        map.setDownloaded("a", true);
        map.setPath("a", "old.ogg");
        map.setStatus("b", CacheItem.Status.READY);
        map.setStatus("c", CacheItem.Status.READY);
        assertFalse(map.contains("a"));
        assertTrue(map.contains("b") && map.contains("c"));
        assertEquals(Arrays.asList("a true"), deleted);
        assertFalse(old.exists());
    }
}
