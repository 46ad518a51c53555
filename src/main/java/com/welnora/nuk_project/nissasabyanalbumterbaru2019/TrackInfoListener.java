package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/** Told on the main thread of a file's tags, or of null when they could not be read. */
public interface TrackInfoListener {
    /**
     * info is null when no tag at all could be read.
     */
    void onTrackInfoLoaded(TrackInfo info);
}
