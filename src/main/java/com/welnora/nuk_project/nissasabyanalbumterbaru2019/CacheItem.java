package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/** What the download cache knows of one track. */
public class CacheItem {
    public enum Status { NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED }

    private static final CacheItem EMPTY = new CacheItem();

    public Status status = Status.NONE;
    /** Whether the track's file is in the cache folder. */
    public boolean downloaded;
    /** The file's name in the cache folder; "" before a download was asked for. */
    public String fileName = "";
    /** Where playback of the track was left, in ms. */
    public int progress;

    /** The item of a track the cache does not know. */
    public static CacheItem empty() {
        return EMPTY;
    }
}
