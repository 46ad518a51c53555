/*
 * Handles one load request at a time on the IntentService worker thread. Screens learn the outcome
 * through a local broadcast whose action ends in the reply word, for example the package prefix
 * followed by AudioCacheLoader.broadcast.LOADED.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a private cache file into a new map, publishes it under the file name for
 * AudioCacheService, and answers LOADED, FILE_NOT_FOUND or ERROR, echoing MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    private static final String P = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(P + "extra.FILENAME");
        String reply;
        try {
            // The map is published before the broadcast goes out, so a receiver of LOADED can
            // fetch it from AudioCacheService under the same name.
            AudioCacheService.putCacheMap(filename, AudioCacheMap.load(this, filename, AudioCacheService.defaultCacheSize()));
            reply = "LOADED";
        } catch (FileNotFoundException e) {
            reply = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            reply = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(P + "AudioCacheLoader.broadcast." + reply)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(P + "extra.FILENAME", filename)
                .putExtra(P + "extra.MERGE_AND_DELETE", intent.getBooleanExtra(P + "extra.MERGE_AND_DELETE", false)));
    }
}
