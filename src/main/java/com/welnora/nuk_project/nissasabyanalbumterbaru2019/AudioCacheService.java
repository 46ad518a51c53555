/*
 * Keeps a map from remote audio URIs to local files for the active cache file, and carries out
 * downloads, deletions, saves and loads by starting the FileDownloader, AudioCacheSaver,
 * AudioCacheLoader and AudioCacheUpdater services and reacting to the local broadcasts they send
 * back. onCreate must run first: it obtains the LocalBroadcastManager that every broadcast helper
 * uses and registers the four inner receivers that finish each started operation. The field cache
 * is the active map, while the static cacheMaps registry holds maps by file name so that
 * switching, saving and merging can pass maps around by name. A foreground notification stays up
 * while activeDownloads is above zero; the receivers lower that count and, at zero, save a changed
 * cache and leave the foreground state. The fields savingFilename, loadingFilename and
 * pendingFilename stop a save or load from being restarted while it is tracked, and defer a load
 * whose name collides with a running save.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also serves as the AudioCacheManager handed to bound clients through onBind, so the public final
 * methods below are the API those clients call.
 */
public class AudioCacheService extends Service implements AudioCacheManager {

    /**
     * Assigned in onCreate; every broadcast helper and every relay in the receivers sends through
     * it, so they all depend on onCreate having run.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Receives deletion outcomes from an AudioCacheMap and turns them into a DELETED broadcast, or
     * into an ERROR broadcast whose message is the unable_to_delete_file string formatted with the
     * path. The service attaches this listener to every map it creates or adopts.
     */
    private AudioCacheMap.MapListener mapListener = new AudioCacheMap.MapListener() {
        @Override
        public final void onDeleted(String str, String path, boolean deleted) {
            if (deleted) {
                broadcastDeleted(str, path);
            } else {
                broadcastErrorWithMessage(str, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * URIs whose download is in flight. addPendingUrl creates the set lazily, and the receivers
     * set it back to null once it empties, so null and empty both mean nothing is pending;
     * isPending treats null as empty.
     */
    private Set<String> pendingUrls;
    /**
     * Raised once per foreground notification shown by download and lowered by the receivers when
     * a pending download ends. Each decrement clamps it at zero, and reaching zero triggers
     * saveCurrentIfChanged and stopForeground.
     */
    private int activeDownloads;
    /**
     * The active map; this initializer runs before onCreate, which replaces it only when it is
     * null or AudioCacheMap.EMPTY. onDestroy sets it to null, which is why the public accessors
     * check for null and fall back to empty results.
     */
    private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), mapListener);
    /**
     * Dirty tracking: statusBroadcaster stamps lastChangeTime on each status change, startSaving
     * stamps savingStartTime, and a SAVED reply copies savingStartTime into lastSaveTime.
     */
    private long lastChangeTime, lastSaveTime, savingStartTime;
    /**
     * Name of the active cache file; empty means none has been selected yet. download tags each
     * request with it so that FileDownloaderReceiver can tell later whether a reply belongs to the
     * map that is active at that moment.
     */
    private String currentFilename = "";
    /**
     * A file whose load was deferred because a save under the same name was running;
     * AudioCacheSaverReceiver loads it once that save reports saved, cancelled or error.
     */
    private String pendingFilename = "";
    /**
     * Name of the save being tracked; startSaving refuses to start another save under this name.
     * It stays null until onCreate sets it to an empty string, and the saver receiver resets it to
     * empty when the tracked save ends.
     */
    private String savingFilename;
    /**
     * Name of the load being tracked; loadFile skips a request for this name, and the loader
     * receiver clears it when that load ends.
     */
    private String loadingFilename;
    private NotificationManager notificationManager;
    /**
     * Built lazily by getNotificationBuilder and reused, so the progress updates and each new
     * download modify the same builder and notification id.
     */
    private NotificationCompat.Builder notificationBuilder;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Optional extra listener; statusBroadcaster forwards each status change to it when it is
     * non-null.
     */
    private AudioCacheManager.StatusListener statusListener;
    /**
     * Installed as statusListener on every map the service makes active, so each status change in
     * that map flows through here.
     */
    private AudioCacheManager.StatusListener statusBroadcaster = new AudioCacheManager.StatusListener() {
        @Override
        public final void onStatusChanged(String uri, CacheItem.Status status) {
            // This timestamp is what isChangedSinceSave compares against lastSaveTime, so any
            // status change marks the cache as needing a save.
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChanged(uri, status);
            if (statusListener != null) {
                statusListener.onStatusChanged(uri, status);
            }
        }
    };
    /**
     * Static registry from cache file name to map, shared by all service instances. startSaving
     * registers a map here before it starts the saver, and the saver intent carries only the file
     * name. It is a ConcurrentHashMap, which rejects null keys and values; that is why putCacheMap
     * removes the entry for a null map rather than storing null.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /*
     * Helper: Default cache size.
     */
    static int defaultCacheSize() {
        // The value passed as the first constructor argument of every AudioCacheMap this service
        // creates.
        return 1024;
    }	/* defaultCacheSize */

    /*
     * Helper: Show the foreground download notification.
     */
    private void showForegroundNotification(Notification notification) {
        // Each increment here must be matched by a decrement in one of the receivers, or the count
        // never returns to zero and stopForeground is never reached. Calling startForeground again
        // with the same id replaces the notification that is shown.
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }	/* showForegroundNotification */

    /**
     * Registers cache under filename, or removes the entry when cache is null; a null or empty
     * name does nothing. The registry itself is created on first use.
     */
    public static void putCacheMap(String filename, AudioCacheMap cache) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
        }
        if (cacheMaps != null) {
            if (cache != null) {
                cacheMaps.put(filename, cache);
            } else {
                cacheMaps.remove(filename);
            }
        }
    }

    /**
     * Returns null for a null or empty name, for a name with no entry, and before any map has been
     * registered.
     */
    public static AudioCacheMap getCacheMap(String filename) {

        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        }
        return null;
    }

    /** The path of uri's downloaded file in any loaded cache map, when that file exists; else null. */
    public static String getDownloadedFilePath(String uri) {
        // Scans every registered map and returns the first match, in the iteration order of
        // ConcurrentHashMap, which is unspecified; when two maps hold the same URI, which path
        // wins is not fixed.
        if (cacheMaps != null) {
            for (AudioCacheMap map : cacheMaps.values()) {
                String path = map.getPath(uri);
                // The map's downloaded flag alone is not enough: the file is checked on disk, so a
                // flagged entry whose file was removed yields no path from this map.
                if (map.isDownloaded(uri) && new File(path).exists()) {
                    return path;
                }
            }
        }
        return null;
    }

    /*
     * Helper: Set a flag indicating that the specified cache file
     * was not found.
     */
    private static void markNotFound(Context context, String filename) {
        // Stores a boolean under "notfound_" plus the file name in the private "AudioCacheService"
        // preferences; isNotFound reads it back, and mergeAndDelete then skips that name. A null
        // or empty name records nothing.
        if (filename == null || filename.length() <= 0) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + filename, true);
                // apply writes to disk in the background, but the in-memory preferences see the
                // value at once, so an isNotFound call right after this returns true.
                editor.apply();
            }
        }
    }

    /*
     * Helper: Indicate that a specified file was previously requested,
     * but not found.
     */
    private static boolean isNotFound(Context context, String filename) {
        // Returns false for a null or empty name, and for any name that markNotFound has not
        // recorded.
        if (filename != null && filename.length() > 0) {
            SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (preferences != null) {
                return preferences.getBoolean("notfound_" + filename, false);
            }
        }
        return false;
    }

    /*
     * Helper: Save current cache data only if it has changed
     * since the last save operation.
     */
    private void saveCurrentIfChanged() {
        // Called from onDestroy and whenever activeDownloads reaches zero, so the cache is written
        // only when a status change happened after the last completed save started.
        if (isChangedSinceSave()) {
            startSaving(currentFilename, cache);
        }
    }   /* saveCurrentIfChanged */

    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            // The channel id "audio_cache" must match the channel created in onCreate on Android O
            // and later. setOnlyAlertOnce keeps the repeated progress updates from alerting again,
            // and setOngoing keeps the user from dismissing the notification while downloads run.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Saves the active map under whatever name is given, even when that name differs from
     * currentFilename; a SAVE_CACHE intent with an explicit file name therefore writes the active
     * map under that name.
     */
    private void saveCache(String filename) {
        startSaving(filename, cache);
    }   /* saveCache */

    /*
     * Helper: Start loading the specified cache file.
     */
    final void loadFile(String filename) {
        // A null or empty name is ignored, and so is a repeat of the load already tracked in
        // loadingFilename.
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            // A file being saved waits in pendingFilename until the saver answers.
            if (filename.equals(savingFilename)) {
                // Example: while "a" is being saved, loadFile("a") only records "a" here and
                // returns; when the saver reports, its receiver calls loadFile("a") again after
                // clearing savingFilename, and the load then starts.
                pendingFilename = filename;
                return;
            }
            Intent intent = new Intent(this, AudioCacheLoader.class); // Explicit intent
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME", filename);
            // Set before the loader starts, so any further request for the same name is dropped
            // until the loader receiver clears it.
            loadingFilename = filename;
            startService(intent);
            // The deferred name is now being loaded, so it is cleared; otherwise the saver
            // receiver would request it a second time.
            if (filename.equals(pendingFilename)) {
                pendingFilename = "";
            }
        }
    }	/* loadFile */

    /**
     * Forwards to the active map and does nothing once onDestroy has nulled it; any status change
     * the map reports reaches statusBroadcaster.
     */
    public final void setProgress(String uri, int progress) {
        if (cache != null) {
            cache.setProgress(uri, progress);
        }
    }

    public final void setProgressWithStatus(String uri, int progress, CacheItem.Status status) {
        if (cache != null) {
            cache.setProgressWithStatus(uri, progress, status);
        }
    }

    public final void setStatus(String uri, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    /**
     * Broadcast status change.
     *
     * @param uri    Source URI
     * @param status New status
     */
    private void broadcastStatusChanged(String uri, CacheItem.Status status) {
        // Sends the status as its enum name string, so listeners compare names, and status must
        // not be null. The FILE extra carries the URI.
        Intent intent = new Intent();
        intent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.STATUS", status.name());
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(intent);
    }	/* broadcastStatusChanged */

    /**
     * Uses the same FROM_URI and TO_PATH extras as the DOWNLOADED broadcast, so a listener can
     * handle both the same way.
     */
    private void broadcastAlreadyInCache(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", uri);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }	/* broadcastAlreadyInCache */

    final void broadcastDownloaded(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", uri);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }	/* broadcastDownloaded */

    /**
     * Forwards to the active map; it does nothing once the cache has been set to null.
     */
    public final void setDownloaded(String uri, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(uri, downloaded);
        }
    }

    /*
     * Helper: Attempt to get the specified file, if it isn't already
     * in the cache.
     *
     * \param uri The remote URI to be downloaded
     * \param overwrite True to force overwrite of an existing file.
     * \param autoplay True to play the track automatically when it's downloaded.
     * \param autoplayIntent The intent to send when the file is ready.
     * \return Whether the file is already available or its download is under way.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A URI that is already in flight counts as under way even before the other checks, so a
        // repeat request neither starts a second download nor raises activeDownloads.
        if (isPending(uri)) {
            return true;
        }
        // Only after these null and empty checks does the method touch the map or the network.
        if (cache == null || uri == null || uri.length() <= 0) {
            return false;
        }
        // Reuses the local file only when overwrite is false, the map flags the URI as downloaded
        // and the file still exists; a flagged entry with a missing file falls through and is
        // downloaded again.
        if (!overwrite && cache.isDownloaded(uri)) {
            String path = cache.getPath(uri);
            if ((new File(path)).exists()) {
                // Setting READY goes through the map's status listener, so it also stamps
                // lastChangeTime and broadcasts a STATUS_CHANGE before ALREADY_IN_CACHE is sent.
                cache.setStatus(uri, CacheItem.Status.READY);
                broadcastAlreadyInCache(uri, path);
                if (autoplay && autoplayIntent != null) {
                    try {
                        // send throws CanceledException when the PendingIntent has been cancelled;
                        // that case is ignored, and the method still reports success.
                        autoplayIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // do nothing
                    }
                }
                return true;
            }
        }

        // When offline, the method returns before any notification, counter or map change, so
        // there is nothing for a receiver to undo.
        if (!NetworkUtils.isConnected()) {
            return false;
        }

        // A download that gets past the checks raises activeDownloads and shows the foreground
        // notification; the receivers lower the count and only call stopForeground once it
        // reaches zero.
        Notification notification = getNotificationBuilder().setContentText("").build();
        showForegroundNotification(notification);

        // QUEUED is set first, so the status broadcast goes out before the downloader starts;
        // cancelDownload accepts only QUEUED or DOWNLOADING items.
        cache.setStatus(uri, CacheItem.Status.QUEUED);
        (new File(cache.getDirectory())).mkdirs();
        // The path is stored in the map before the intent is built, and TO_PATH reads it back from
        // the map.
        String path = cache.generatePath(uri);
        cache.setPath(uri, path);

        // Send download request.
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", uri);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH", cache.getPath(uri));
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", autoplay);
        // Tags the request with the cache file active now; FileDownloaderReceiver compares this
        // tag with currentFilename at reply time, and when the cache was switched in between, a
        // DOWNLOADED reply is forwarded to AudioCacheUpdater under this name.
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUDIO_CACHE_FILENAME", currentFilename);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoplayIntent != null) {
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY_INTENT", autoplayIntent);
        }
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.OVERWRITE", false);
        ArrayList<String> unacceptableFormats = new ArrayList<String>();
        unacceptableFormats.add("text/html");
        intent.putStringArrayListExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.UNACCEPTABLE_MIME_TYPES", unacceptableFormats);
        startService(intent);
        // Marked pending after the downloader has been started; the receivers use this mark to
        // decide whether to lower activeDownloads.
        addPendingUrl(uri);

        return true;
    }	/* download */

    public final String getCacheDirectory() {
        // Returns an empty string once onDestroy has set the cache to null.
        return cache != null ? cache.getDirectory() : "";
    }

    /** The absolute path of a file in the cache folder, from its name (a CacheItem's fileName). */
    public final String getCacheFilePath(String fileName) {
        return new File(getCacheDirectory(), fileName).getAbsolutePath();
    }

    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", uri);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * An ERROR broadcast with an empty FILE extra and no ERROR_MESSAGE; it is used when no URI or
     * message is available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    public final void mergeAndDelete(String filename) {
        // filename must be non-null. The request is skipped for an empty name, for a name recorded
        // by markNotFound and for the active cache file. The loader's LOADED reply with
        // MERGE_AND_DELETE then merges the active map into the loaded one and deletes the old
        // file.
        if (filename.length() > 0 && !isNotFound(this, filename) && !filename.equals(currentFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class); // Explicit intent
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME", filename);
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.MERGE_AND_DELETE", true);
            startService(intent);
        }
    }	/* mergeAndDelete */

    /**
     * ERROR broadcast carrying both a message and the URI it concerns.
     */
    final void broadcastErrorWithMessage(String uri, String msg) {
        Intent intent = new Intent();
        intent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ERROR_MESSAGE", msg);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * filename must be non-null; an empty name does nothing. If cache is null, as after onDestroy,
     * the save is skipped and the named map is simply selected.
     */
    public final void switchCache(String filename) {
        if (filename.length() <= 0) {
            return;
        }

        if (cache != null) {

            // Is this the currently-active cache?
            if (filename.equals(currentFilename)) {
                return;
            }

            // No current cache file: merge the current cache into the new one.
            if (currentFilename == null || currentFilename.length() <= 0) {
                // With no current file name, nothing can be saved under a name, so the active map
                // is handed to selectCache with merging on; it is merged into the target only when
                // a map is already registered under filename.
                selectCache(filename, true);
                return;
            }

            // Save current cache.
            storeAndSave();
        }

        // Load cache map.
        selectCache(filename, false);
    }

    final boolean isPending(String uri) {
        // Also false for a null URI and whenever no URIs are pending.
        return (pendingUrls != null && uri != null && pendingUrls.contains(uri));
    }	/* isPending */

    public final boolean requestDownload(String uri) {
        // A plain download: no overwrite, no autoplay and no PendingIntent.
        return download(uri, false, false, null);
    }

    public final void cancelDownload(String uri) {
        // Nothing happens without a map or a URI.
        if (cache == null || uri == null || uri.length() <= 0) {
            return;
        }

        // Is the file actually being downloaded?
        CacheItem.Status status = cache.getStatus(uri);
        // Only items still queued or downloading are cancelled. This method changes no state
        // itself; the downloader's CANCELLED broadcast reaches FileDownloaderReceiver, which
        // updates status and activeDownloads.
        if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {

            // Explicit intent
            Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.action.CANCEL",
                    null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", uri);
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TIMESTAMP", System.currentTimeMillis());
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUDIO_CACHE_FILENAME", currentFilename);
            startService(intent);
        }
    }	/* cancelDownload */

    /**
     * Returns true whenever the map flags the URI as downloaded, including when the file is
     * deleted later in the background and that deletion fails; false means nothing was flagged as
     * downloaded. A flagged entry with an empty path changes nothing and still returns true.
     */
    public final boolean deleteDownload(final String uri) {
        if (cache == null || uri == null || uri.length() <= 0) {
            return false;
        }

        // Delete cache item.
        if (cache.isDownloaded(uri)) {
            final String path = cache.getPath(uri);
            if (path != null && path.length() > 0) {

                // Delete file.
                File file = new File(path);

                if (file.exists()) {
                    // The callback runs after the background deletion and reads the cache field at
                    // that moment, so if the cache was switched in between, the flags are cleared
                    // in the newly active map.
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public final void onComplete(boolean success) {
                            if (success) {
                                cache.setDownloaded(uri, false);
                                cache.setStatus(uri, CacheItem.Status.READY);
                                broadcastDeleted(uri, path);
                            } else {
                                broadcastErrorWithMessage(uri, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });
                    task.execute(path);
                } else {
                    // With the file already gone, the flags are cleared at once and no DELETED
                    // broadcast is sent.
                    cache.setDownloaded(uri, false);
                    cache.setStatus(uri, CacheItem.Status.READY);
                }
            }
            return true;
        } else {
            return false;
        }
    }	/* deleteDownload */

    public final CacheItem getItem(String uri) {
        // Without a map, returns CacheItem.empty() instead of null.
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    public final boolean contains(String uri) {
        // False when there is no map.
        return cache != null && cache.contains(uri);
    }

    public final boolean isDownloaded(String uri) {
        return cache != null && cache.isDownloaded(uri);
    }

    public final String getPath(String uri) {
        // Empty string when there is no map.
        return cache != null ? cache.getPath(uri) : "";
    }

    public final String getFileName(String uri) {
        return cache != null ? cache.getFileName(uri) : "";
    }

    /**
     * Broadcast a notification that the central cache has
     * been updated.
     *
     * @param filename Name of the loaded file.
     */
    final void broadcastLoaded(String filename) {
        // Tells listeners which cache file has just been loaded or merged into the active map.
        Intent intent = new Intent();
        intent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }	/* broadcastLoaded */

    /**
     * Sent both for a cancelled save and for a cancelled load, distinguished only by the file
     * name.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }	/* broadcastCancelled */

    @Override
    public IBinder onBind(Intent intent) {
        // The binder wraps this service as an AudioCacheManager for bound clients.
        return new ServiceBinder<AudioCacheManager>(this);
    }	/* onBind */

    @Override
    public void onCreate() {

        super.onCreate();
        // Obtained first, because the receiver registrations below and every broadcast helper need
        // it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Create notification channel.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only on Android O and later; on older versions the
        // "audio_cache" id in the builder is not used for a channel. The channel is low
        // importance, hidden on the lock screen, and has no badge, lights or vibration.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel), importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Register listener for central cache map.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            // The field initializer normally has already built a map; it is rebuilt only when it
            // is null or is the EMPTY sentinel.
            cache = new AudioCacheMap(defaultCacheSize(), mapListener);
        }
        // The field initializer passes only mapListener, so the status listener is attached here;
        // without it, status changes would neither broadcast nor mark the cache as changed.
        cache.statusListener = statusBroadcaster;

        // Register file downloader receiver.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        // Register cache saver receiver.
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Starts with no save tracked; until this runs, savingFilename is null.
                savingFilename = "";
            }
        }

        // Register cache loader receiver.
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                // Starts with no load tracked, so the first loadFile call for any name is
                // accepted.
                loadingFilename = "";
            }
        }

        // Register cache updater receiver.
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }	/* onCreate */

    @Override
    public void onDestroy() {

        // Unregister receivers.
        if (downloaderReceiver != null) {
            // The receivers are unregistered before the final save, so the saver's reply to that
            // save is not handled by this service.
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing the tracked save here matters: if it still named the current file,
            // startSaving would refuse the final save below.
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Runs while cache is still set; once the cache is nulled below, there is nothing left to
        // save.
        saveCurrentIfChanged();// Save cache if it was changed.
        if (cache != null) {
            // The map may stay registered in the static cacheMaps, so its listeners are detached
            // to stop it from calling back into this destroyed service.
            cache.statusListener = null;
            cache.mapListener = null;
        }
        cache = null;
        super.onDestroy();
    }	/* onDestroy */

    @Override
    public void onLowMemory() {
        // No cache memory is released here; only the default handling runs.
        super.onLowMemory();
    }	/* onLowMemory */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Dispatches on the action string; actions not listed below fall through and do nothing.
        String action = intent.getAction();

        // Apart from the onCreate that starting the service causes, START does nothing.
        if (action.equals("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.START")) {
            // Ignore.

        } else if (action.equals("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME");
            // With no file name in the intent, the active file name is used; if that is empty too,
            // startSaving rejects the empty name and nothing is saved.
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            // With ONLY_IF_CHANGED set, the save happens only if a status change came after the
            // last completed save started.
            boolean onlyIfChanged = intent.getBooleanExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || isChangedSinceSave()) {
                saveCache(filename);
            }

        } else if (action.equals("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME");
            // Same fallback as SAVE_CACHE; loadFile ignores a name that is still empty.
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            loadFile(filename);

        } else if (action.equals("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DOWNLOAD")) {
            // Extras are read with false defaults, so a bare DOWNLOAD intent behaves like
            // requestDownload; the boolean result of download is not reported back.
            String uri = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY_INTENT");
            download(uri, overwrite, autoplay, autoplayIntent);

        } else if (action.equals("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DELETE")) {
            // A missing FROM_URI extra gives null, which deleteDownload rejects.
            String uri = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI");
            deleteDownload(uri);
        }

        // If the system kills the service, it is not restarted until a new start request arrives.
        return START_NOT_STICKY;
    }	/* onStartCommand */

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }	/* onTaskRemoved */

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true; // Allow service to be rebound.
    }	/* onUnbind */

    private void startSaving(String filename, AudioCacheMap cache) {
        // Refuses an empty name, a null map, or a name whose save is still tracked; a save under a
        // different name replaces the tracked one.
        if (filename == null || filename.length() <= 0 || cache == null || filename.equals(savingFilename)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheSaver.class); // Explicit intent.
        // The map is registered under the file name first, since the saver intent carries only
        // that name.
        putCacheMap(filename, cache);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME", filename);
        savingFilename = filename;
        // Taken before the save is launched; on SAVED this becomes lastSaveTime, so changes made
        // while the save runs still count as unsaved.
        savingStartTime = System.currentTimeMillis();
        // On Android O and later this uses startForegroundService, which requires the started
        // saver to call startForeground promptly.
        ContextCompat.startForegroundService(this, intent);
    }	/* startSaving */

    private void selectCache(String filename, boolean mergeCurrent) {
        // Example: selectCache("b", false) with nothing registered under "b" creates an empty map,
        // registers it as "b", makes it active and asks the loader for "b". If "b" is registered,
        // that map is adopted as is, and merged with the active map first when mergeCurrent is
        // true and it is a different map.
        AudioCacheMap currentCache = getCacheMap(filename);
        if (currentCache == null) {
            cache = new AudioCacheMap(defaultCacheSize(), mapListener);
            cache.statusListener = statusBroadcaster;
            putCacheMap(filename, cache);

            // File was not in the cache; instruct loader
            // to search for it in local storage.
            loadFile(filename);

        } else {

            // Merge the current cache into it if requested.
            currentCache.mapListener = mapListener;
            currentCache.statusListener = statusBroadcaster;
            if (mergeCurrent && cache != null && currentCache != cache) {
                currentCache.merge(cache);
            }
            cache = currentCache;
        }
        // Updated in both branches, so download requests made from now on are tagged with the new
        // name.
        currentFilename = filename;
    }

    private void storeAndSave() {
        // Save current cache.
        putCacheMap(currentFilename, cache);
        saveCache(currentFilename);
    }

    /**
     * Flag indicating that cache has been changed but not yet saved.
     *
     * @return Whether a save is needed.
     */
    private boolean isChangedSinceSave() {
        // Example: a change at 1000, a save started at 1500 and then SAVED make lastSaveTime 1500,
        // so the result is false; a change at 1600 during that save gives true again. Both fields
        // start at zero, so the result stays false until a change is recorded.
        return lastChangeTime > lastSaveTime;
    }	/* isChangedSinceSave */

    private void addPendingUrl(String uri) {
        // An ArraySet ignores duplicates, so adding a URI twice still needs only one removal.
        if (pendingUrls == null) {
            pendingUrls = new ArraySet<String>();
        }
        pendingUrls.add(uri);
    }

    /*
     * Receiver: Track the number of active downloads; hide the
     * foreground indicator when idle.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUDIO_CACHE_FILENAME");

            // Is this the "official" cache map object?
            boolean isActiveCache = filename != null && filename.equals(currentFilename);

            // File download started.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String from = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI");
                // A download started elsewhere is added to pendingUrls here too, so isPending
                // reports it from now on.
                if (from != null && from.length() > 0 && (isActiveCache || ((AudioCacheService) AudioCacheService.this).cache.contains(from))) {
                    String to = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH");
                    ((AudioCacheService) AudioCacheService.this).cache.setStatus(from, CacheItem.Status.DOWNLOADING);
                    addPendingUrl(from);

                    // Relay the message.
                    AudioCacheService service = (AudioCacheService) AudioCacheService.this;
                    Intent relayIntent = new Intent();
                    relayIntent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.DOWNLOADING");
                    relayIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    relayIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", from);
                    relayIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH", to);
                    service.localBroadcastManager.sendBroadcast(relayIntent);
                }
            }

            // File downloaded.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String from = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI");
                if (from != null && from.length() > 0) {
                    boolean stopForeground = false;

                    // If the active cache is the one used by this downloader,
                    // then update it.
                    if (isActiveCache || ((AudioCacheService) AudioCacheService.this).cache.contains(from)) {
                        String path = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH");
                        ((AudioCacheService) AudioCacheService.this).cache.setDownloaded(from, true);
                        ((AudioCacheService) AudioCacheService.this).cache.setStatus(from, CacheItem.Status.DOWNLOADED);

                        if (intent.getBooleanExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // do nothing
                                }
                            }
                        }

                        // Determine whether to disengage the service from the foreground state.
                        stopForeground = isActiveCache || ((AudioCacheService) AudioCacheService.this).isPending(from);

                        if (((AudioCacheService) AudioCacheService.this).pendingUrls != null) {
                            ((AudioCacheService) AudioCacheService.this).pendingUrls.remove(from);
                            if (((AudioCacheService) AudioCacheService.this).pendingUrls.isEmpty()) {
                                ((AudioCacheService) AudioCacheService.this).pendingUrls = null;
                            }
                        }
                        ((AudioCacheService) AudioCacheService.this).broadcastDownloaded(from, path);
                        if (stopForeground) {
                            ((AudioCacheService) AudioCacheService.this).activeDownloads--;
                            if (((AudioCacheService) AudioCacheService.this).activeDownloads <= 0) {
                                ((AudioCacheService) AudioCacheService.this).activeDownloads = 0;
                                ((AudioCacheService) AudioCacheService.this).saveCurrentIfChanged();
                                // stopForeground(true) also removes the download notification; it
                                // is reached only once every counted download has ended.
                                stopForeground(true);
                            }
                        }
                    }

                    // Hand the downloaded file to the updater of the
                    // cache it belongs to.
                    if (!isActiveCache) {
                        String path = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH");
                        // Nothing is forwarded unless the tagged file name, the URI and the path
                        // are all non-empty.
                        if (filename != null && !filename.isEmpty() && from != null && !from.isEmpty() && path != null && !path.isEmpty()) {
                            Intent updateIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, ((AudioCacheService) AudioCacheService.this).getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUDIO_CACHE_FILENAME", filename);
                            updateIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.KEY", from);
                            updateIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            }

            // File download progress.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.PROGRESS".equals(action)) {

                String from = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI");
                if (from != null && from.length() > 0) {

                    // If the active cache is the one used by this downloader,
                    // then report progress.
                    if (isActiveCache || ((AudioCacheService) AudioCacheService.this).cache.contains(from)) {

                        // Both counts default to zero when the downloader omits them.
                        long progress = intent.getLongExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TOTAL_BYTES", 0);

                        String toPath = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH");
                        // Keeps the text after the last slash, or after the last backslash when
                        // there is no slash: "/a/b/song.mp3" becomes "song.mp3"; a path with no
                        // separator is shown as is, and a missing path shows nothing.
                        String shortName = "";
                        if (toPath != null) {
                            shortName = toPath;
                            int lastSlash = shortName.lastIndexOf('/');
                            if (lastSlash < 0) {
                                lastSlash = shortName.lastIndexOf('\\');
                            }
                            if (lastSlash >= 0) {
                                shortName = shortName.substring(lastSlash + 1);
                            }
                        }

                        // The long byte counts are narrowed to int for setProgress; the bar is
                        // drawn as progress out of total.
                        Notification notification = getNotificationBuilder()
                                .setContentText(shortName)
                                .setProgress((int) total, (int) progress, false)
                                .build();

                        // Uses the same id as the foreground notification, so the ongoing
                        // notification is updated in place rather than a second one appearing.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            // File download cancelled.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.CANCELLED".equals(action)) {

                String from = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI");
                if (from != null && from.length() > 0) {

                    // If the active cache is the one used by this downloader,
                    // then update it.
                    if (isActiveCache || ((AudioCacheService) AudioCacheService.this).cache.contains(from)) {

                        ((AudioCacheService) AudioCacheService.this).cache.setStatus(from, CacheItem.Status.CANCELLED);

                        // Determine whether to disengage the service from the foreground state.
                        boolean stopForeground = isActiveCache || ((AudioCacheService) AudioCacheService.this).isPending(from);
                        // Unlike the DOWNLOADED branch, the URI leaves pendingUrls only when this
                        // decision is true.
                        if (stopForeground) {

                            if (((AudioCacheService) AudioCacheService.this).pendingUrls != null) {
                                ((AudioCacheService) AudioCacheService.this).pendingUrls.remove(from);
                                if (((AudioCacheService) AudioCacheService.this).pendingUrls.isEmpty()) {
                                    ((AudioCacheService) AudioCacheService.this).pendingUrls = null;
                                }
                            }
                            ((AudioCacheService) AudioCacheService.this).activeDownloads--;
                            if (((AudioCacheService) AudioCacheService.this).activeDownloads <= 0) {
                                ((AudioCacheService) AudioCacheService.this).activeDownloads = 0;
                                ((AudioCacheService) AudioCacheService.this).saveCurrentIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            // File download error.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.ERROR".equals(action)) {

                String from = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI");
                if (from != null && from.length() > 0) {

                    // If the active cache is the one used by this downloader,
                    // then update it.
                    if (isActiveCache || ((AudioCacheService) AudioCacheService.this).cache.contains(from)) {

                        ((AudioCacheService) AudioCacheService.this).cache.setStatus(from, CacheItem.Status.ERROR);
                        String message = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            AudioCacheService service = (AudioCacheService) AudioCacheService.this;
                            Intent relayIntent = new Intent();
                            relayIntent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.ERROR");
                            relayIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The downloader's message travels in the FILE extra of this relayed
                            // ERROR broadcast, and the URI is not included.
                            relayIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILE", message);
                            service.localBroadcastManager.sendBroadcast(relayIntent);
                        } else {
                            ((AudioCacheService) AudioCacheService.this).broadcastError();
                        }

                        // Determine whether to disengage the service from the foreground state.
                        boolean stopForeground = isActiveCache || ((AudioCacheService) AudioCacheService.this).isPending(from);
                        // Same release of the pending mark and of the download count as for a
                        // cancelled download.
                        if (stopForeground) {

                            if (((AudioCacheService) AudioCacheService.this).pendingUrls != null) {
                                ((AudioCacheService) AudioCacheService.this).pendingUrls.remove(from);
                                if (((AudioCacheService) AudioCacheService.this).pendingUrls.isEmpty()) {
                                    ((AudioCacheService) AudioCacheService.this).pendingUrls = null;
                                }
                            }
                            ((AudioCacheService) AudioCacheService.this).activeDownloads--;
                            if (((AudioCacheService) AudioCacheService.this).activeDownloads <= 0) {
                                ((AudioCacheService) AudioCacheService.this).activeDownloads = 0;
                                ((AudioCacheService) AudioCacheService.this).saveCurrentIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }   /* FileDownloaderReceiver.onReceive */

    /*
     * Receiver: Track cache saving.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Cache saved.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME");
                // A reply whose name differs from the tracked save is stale and leaves every field
                // unchanged.
                if (filename != null && filename.equals(savingFilename)) {
                    // Recording the time the save started makes isChangedSinceSave false until a
                    // status change after it, also one made while the save ran.
                    lastSaveTime = savingStartTime;
                    AudioCacheService service = (AudioCacheService) AudioCacheService.this;
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME", filename);
                    service.localBroadcastManager.sendBroadcast(savedIntent);
                    // Cleared before the deferred load, because loadFile would defer the load
                    // again if its name still matched savingFilename.
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }

            // Cache save cancelled.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

                String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // lastSaveTime is not updated for a cancelled save, so the cache still counts
                    // as changed.
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }

            // Cache save error.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // As with a cancelled save, lastSaveTime stays unchanged, so the next check
                    // still finds the cache changed.
                    broadcastError();
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }	/* AudioCacheSaverReceiver.onReceive */

    /*
     * Receiver: Track cache loading.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Cache load completed.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheLoader.broadcast.LOADED".equals(action)) {

                String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME");
                if (filename != null && filename.length() > 0) {

                    // Merge and delete.
                    if (intent.getBooleanExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.MERGE_AND_DELETE", false)) {
                        boolean deleted = false;

                        // If the newly-loaded cache isn't the current cache,
                        // then merge and delete.
                        if (filename.length() > 0 && !filename.equals(currentFilename)) {
                            // Uses the map registered under the loaded name; when none is
                            // registered, nothing changes and no LOADED broadcast is sent.
                            AudioCacheMap newCache = AudioCacheService.getCacheMap(filename);
                            if (newCache != null) {

                                // Populate the newly-loaded cache with the current cache,
                                // then point the cache field to the newly-loaded cache.
                                newCache.mapListener = mapListener;
                                newCache.statusListener = statusBroadcaster;
                                if (newCache != cache && cache != null) {
                                    newCache.merge(cache);
                                }
                                cache = newCache;

                                // Replace the current cache map in the static list.
                                AudioCacheService.putCacheMap(currentFilename, cache);

                                // Delete the old cache file.
                                File file = getFileStreamPath(filename);
                                String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public final void onComplete(boolean success) {
                                            // do nothing.
                                        }
                                    });
                                    task.execute(path);
                                }
                                // Recorded so that later mergeAndDelete calls for this name are
                                // skipped.
                                AudioCacheService.markNotFound(AudioCacheService.this, filename);
                                if (filename.length() > 0 && cacheMaps != null) {
                                    cacheMaps.remove(filename);
                                }
                                deleted = true;
                            }
                        }

                        if (deleted) {
                            lastChangeTime = System.currentTimeMillis(); // This ensures that the new cache will be saved.
                            broadcastLoaded(filename);
                        }

                    } else {

                        // Switch to the loaded cache.
                        if (filename.equals(currentFilename)) {
                            // Adopts the map registered under the loaded name and merges the
                            // active map into it when the two differ.
                            selectCache(filename, true);
                            if (filename.equals(pendingFilename)) {
                                pendingFilename = "";
                            }
                            lastChangeTime = System.currentTimeMillis(); // This ensures that the new cache will be saved.
                            broadcastLoaded(filename);
                            loadingFilename = "";
                        }
                    }
                }
            }

            // Cache load canceled.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

                String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME");
                // Only the tracked load is reported as cancelled and cleared.
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            }

            // Cache load file not found.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {

                String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME");
                // For a merge request the file is only recorded as not found, with no error
                // broadcast, so mergeAndDelete does not ask for it again.
                if (intent.getBooleanExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.MERGE_AND_DELETE", false)) {
                    AudioCacheService.markNotFound(AudioCacheService.this, filename);

                } else if (filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }

            // Cache load error.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheLoader.broadcast.ERROR".equals(action)) {

                String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FILENAME");
                // Errors from merge requests are dropped without any broadcast; only the tracked
                // ordinary load reports an error.
                if (!intent.getBooleanExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.MERGE_AND_DELETE", false) && filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }	/* AudioCacheLoaderReceiver.onReceive */

    /*
     * Receiver: Track cache updating.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Cache item saved.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                // KEY and PATH are the extras that FileDownloaderReceiver added when it forwarded
                // the download; AUTOPLAY and AUTOPLAY_INTENT come from the original extras copied
                // along with them.
                String uri = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.KEY");

                if (uri != null && uri.length() > 0) {
                    String filePath = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PATH");

                    // Autoplay the downloaded file.
                    if (intent.getBooleanExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // do nothing
                            }
                        }
                    }

                    // Was this download started by this service?
                    if (isPending(uri)) {

                        // Remove this URI from the "still-downloading" list,
                        // adjust the download count accordingly, and turn off
                        // the notification when nothing else is downloading.
                        if (pendingUrls != null) {
                            pendingUrls.remove(uri);
                            if (pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        broadcastDownloaded(uri, filePath);
                        // The decrement that matches the increment in download for a reply that
                        // went to the updater; at zero the cache is saved and the foreground state
                        // ends.
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentIfChanged(); // Persist the update.

                            stopForeground(true);
                        }

                    } else {

                        // Only report the download.
                        broadcastDownloaded(uri, filePath);
                    }
                }
            }

            // Cache save canceled.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {

                String uri = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.KEY");

                // A cancelled update releases the pending mark and the download count without
                // sending any broadcast.
                if (uri != null && uri.length() > 0 && isPending(uri)) {

                    // Remove this URI from the "still-downloading" list,
                    // adjust the download count accordingly, and turn off
                    // the notification when nothing else is downloading.
                    if (pendingUrls != null) {
                        pendingUrls.remove(uri);
                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveCurrentIfChanged(); // Persist the update.

                        stopForeground(true);
                    }
                }
            }

            // Cache save error.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCacheUpdater.broadcast.ERROR".equals(action)) {

                String uri = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.KEY");

                // An update error is handled like a cancellation: no broadcast, but the count is
                // released so the foreground state can end.
                if (uri != null && uri.length() > 0 && isPending(uri)) {

                    // Remove this URI from the "still-downloading" list,
                    // adjust the download count accordingly, and turn off
                    // the notification when nothing else is downloading.
                    if (pendingUrls != null) {
                        pendingUrls.remove(uri);
                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveCurrentIfChanged(); // Persist the update.

                        stopForeground(true);
                    }
                }
            }
        }
    }	/* AudioCacheUpdaterReceiver.onReceive */
}
