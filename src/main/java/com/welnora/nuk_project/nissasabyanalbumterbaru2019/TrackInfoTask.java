package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A lookup of what a track is, off the main thread; its listener is told on the main thread, also
 * when the lookup fails.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /** Gives a retriever the file whose tags are read. */
    interface DataSource {
        /**
         * A source that cannot be set throws, and readTags turns that into null.
         */
        void setOn(MediaMetadataRetriever retriever) throws IOException;
    }

    /** The tags of the file, or null when none can be read. */
    static TrackInfo readTags(DataSource source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            source.setOn(retriever);
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // With no year tag, the year falls back to the first four characters of the date tag;
            // a date shorter than four characters gives no year.
            if (info.year == null) {
                String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                info.year = date != null && date.length() >= 4 ? date.substring(0, 4) : null;
            }
            // A file with none of the four tags gives null rather than an empty TrackInfo, so
            // listeners treat it the same as a failed read.
            return info.title == null && info.album == null && info.artist == null && info.year == null ? null : info;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            try {
                // release is declared to throw IOException; it runs on every path, including the
                // ones that return null.
                retriever.release();
            } catch (IOException e) {
                // released anyway
            }
        }
    }
}
