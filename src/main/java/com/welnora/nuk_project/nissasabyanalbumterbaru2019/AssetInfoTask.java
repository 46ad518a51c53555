package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Reads the tags of a bundled track (an open asset, which it closes). */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoListener listener;

    public AssetInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (AssetFileDescriptor asset = assets[0]) {
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            return readTags(retriever);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // released anyway
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfoLoaded(info);
    }
}
