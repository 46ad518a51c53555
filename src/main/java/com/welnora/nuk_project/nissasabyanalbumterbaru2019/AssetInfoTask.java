/*
 * Reads the tags of the asset descriptor passed in and hands the TrackInfo to the listener given
 * at construction, or null when reading fails.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/** Reads the tags of a bundled track (an open asset, which it closes). */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoListener listener;

    public AssetInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
        // Only the first asset is read. Try-with-resources closes it whether the read succeeds or
        // throws.
        try (AssetFileDescriptor asset = assets[0]) {
            return readTags(retriever -> retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()));
        } catch (IOException e) {
            // A read or close failure gives null, so the listener must accept a null TrackInfo.
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfoLoaded(info);
    }
}
