package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/** The download cache of audio tracks, as AudioCacheService offers it to the screens. */
public interface AudioCacheManager {

    /** Told each time a cached item's status changes. */
    interface StatusListener {
        /**
         * Called outside the map's lock, and only when the status actually differs.
         */
        void onStatusChanged(String uri, CacheItem.Status status);
    }
}
