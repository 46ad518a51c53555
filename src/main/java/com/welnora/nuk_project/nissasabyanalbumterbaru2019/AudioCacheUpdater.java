/*
 * Records one finished download in a named cache file. It uses the map AudioCacheService holds for
 * that name, or else loads or creates one and publishes it. It then marks the uri, saves the whole
 * map and broadcasts the outcome, and the reply carries every extra of the request.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Marks a finished download (KEY, PATH) in a cache file that is not the active one
 * (AUDIO_CACHE_FILENAME) and saves that file, then answers SAVED with the request's extras, or
 * ERROR. Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String P = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.";
    private static final int NOTIFICATION_ID = 3;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called before super hands the intent to the worker, so the service is in the foreground
        // while the save runs.
        startForeground(NOTIFICATION_ID, AudioCacheSaver.foregroundNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(P + "extra.AUDIO_CACHE_FILENAME");
        String uri = intent.getStringExtra(P + "extra.KEY");
        String path = intent.getStringExtra(P + "extra.PATH");
        String reply = "ERROR";
        try {
            AudioCacheMap map = AudioCacheService.getCacheMap(filename);
            if (map == null) {
                try {
                    map = AudioCacheMap.load(this, filename, AudioCacheService.defaultCacheSize());
                } catch (FileNotFoundException e) {
                    // A missing file is not an error: the first recorded download starts a fresh,
                    // empty map of the default size.
                    map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
                // Publishing the map lets later updates and savers for the same file work on this
                // one instance.
                AudioCacheService.putCacheMap(filename, map);
            }
            map.setDownloaded(uri, true);
            // Only the file's name is kept, and getPath joins it to the cache folder again.
            map.setPath(uri, new File(path).getName());
            // The status is set last, so a status listener told of DOWNLOADED already sees the
            // item downloaded with its path.
            map.setStatus(uri, CacheItem.Status.DOWNLOADED);
            map.save(this, filename);
            reply = "SAVED";
        } catch (IOException e) {
            e.printStackTrace();
        }
        // putExtras copies the file name, KEY and PATH back, so a receiver can tell which download
        // was recorded.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(P + "AudioCacheUpdater.broadcast." + reply)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent));
    }
}
