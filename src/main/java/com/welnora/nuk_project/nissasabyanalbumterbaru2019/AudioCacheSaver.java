package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the cache map that AudioCacheService published under a file name to that private file,
 * and answers SAVED or ERROR with the name. Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {
    private static final String P = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.";
    /**
     * An id distinct from AudioCacheUpdater's, so the two services' notifications stay separate.
     */
    private static final int NOTIFICATION_ID = 2;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground runs on every start, before the intent is queued, so the service stays
        // in the foreground while intents wait.
        startForeground(NOTIFICATION_ID, foregroundNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    /** The notification of a cache file's service while it works in the foreground. */
    static Notification foregroundNotification(Context context) {
        // Uses the "audio_cache" notification channel, which must already exist on systems that
        // have channels.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download_done).build();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(P + "extra.FILENAME");
        // Only a map already published by AudioCacheService can be saved. With none, no file is
        // touched and the reply is ERROR.
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        String reply = "ERROR";
        if (map != null) {
            try {
                map.save(this, filename);
                reply = "SAVED";
            } catch (IOException e) {
                // The failure reaches receivers only as the ERROR reply.
                e.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(P + "AudioCacheSaver.broadcast." + reply)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(P + "extra.FILENAME", filename));
    }
}
