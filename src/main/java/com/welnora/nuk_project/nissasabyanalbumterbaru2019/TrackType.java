package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/** The kind of a track, as a screen's track_types array names it. */
public enum TrackType {
    /** A whole audio file: bundled, or on a server. */
    AUDIO_FILE,
    /** A live stream, which has no end and no duration. */
    LIVE_STREAM,
    /** A remote playlist that expansion replaces with the tracks it lists. */
    PLAYLIST;

    /**
     * Only LIVE_STREAM counts; a PLAYLIST is not live, even before it is expanded.
     */
    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}
