/*
 * Keeps one cache file's items in a LinkedHashMap in insertion order, so the first entry is the
 * oldest and is the one evicted. Reads and writes of a shared map happen under the map's own lock,
 * while listeners sit in volatile fields and setStatus calls its listener after leaving the lock.
 * save and load turn the items into a JSON object keyed by uri and back. merge lets another map's
 * items replace and refresh this map's items.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The items of one cache file, by track uri, with the folder their downloads go to. Past its
 * capacity the oldest item goes, and its downloaded file with it. Shared between threads.
 */
public class AudioCacheMap {

    /** Told of the files the map deleted. */
    public interface MapListener {
        void onDeleted(String uri, String path, boolean deleted);
    }

    /**
     * With capacity 0 a new item is itself the eldest and is dropped at once, so setters on EMPTY
     * store nothing and getters report CacheItem.empty().
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Both listener fields are read once into a local before use, so a listener swapped on another
     * thread cannot turn null between the check and the call.
     */
    public volatile AudioCacheManager.StatusListener statusListener;
    public volatile MapListener mapListener;
    private final int capacity;
    /**
     * Insertion-ordered, not access-ordered. Reading an item does not make it newer; only adding
     * it or merging it moves it to the end.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap(int capacity, MapListener mapListener) {
        this.capacity = capacity;
        this.mapListener = mapListener;
    }

    /** The item of uri, made when missing; the oldest item goes when that passes the capacity. */
    private CacheItem item(String uri) {
        // Not synchronized itself. Callers hold the lock, or, in load, own a map that no other
        // thread has yet.
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
            // Example: capacity 3 holding a, b, c. item(d) adds d, the size of 4 exceeds 3, and a
            // is removed.
            if (items.size() > capacity) {
                Map.Entry<String, CacheItem> eldest = items.entrySet().iterator().next();
                items.remove(eldest.getKey());
                // Only a downloaded item has a file to delete. The listener hears whether the
                // delete worked.
                if (eldest.getValue().downloaded) {
                    String path = pathOf(eldest.getValue());
                    boolean deleted = new File(path).delete();
                    MapListener listener = mapListener;
                    if (listener != null) {
                        listener.onDeleted(eldest.getKey(), path, deleted);
                    }
                }
            }
        }
        return item;
    }

    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // A missing uri yields CacheItem.empty() without adding it, so lookups never evict.
        return item != null ? item : CacheItem.empty();
    }

    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    public synchronized boolean isDownloaded(String uri) {
        return getItem(uri).downloaded;
    }

    public synchronized CacheItem.Status getStatus(String uri) {
        return getItem(uri).status;
    }

    public void setStatus(String uri, CacheItem.Status status) {
        boolean changed;
        synchronized (this) {
            CacheItem item = item(uri);
            // Comparing before writing means listeners hear only real changes: setting the same
            // status twice notifies once.
            changed = item.status != status;
            item.status = status;
        }
        AudioCacheManager.StatusListener listener = statusListener;
        // The listener runs outside the lock, so it can call back into the map without holding it.
        if (changed && listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    public synchronized void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    public void setProgressWithStatus(String uri, int progress, CacheItem.Status status) {
        // These are two separate locked steps, so a reader may see the new progress with the old
        // status in between.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    public synchronized void setDownloaded(String uri, boolean downloaded) {
        item(uri).downloaded = downloaded;
    }

    /** The folder of the downloaded tracks, in the app's own storage. */
    public String getDirectory() {
        return new File(AndromoApplication.getContext().getFilesDir(), "audio_cache").getAbsolutePath();
    }

    /** A file name for a new download of uri: its own name, made unique by the uri's hash. */
    public String generatePath(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        // Example: a uri whose last segment is "my song!.mp3" gives the hex of the uri's hashCode,
        // an underscore and my_song_.mp3. A uri with no path segment ends in track.
        return Integer.toHexString(uri.hashCode()) + "_" + (name != null ? name.replaceAll("[^A-Za-z0-9._-]", "_") : "track");
    }

    public synchronized void setPath(String uri, String fileName) {
        item(uri).fileName = fileName;
    }

    /** The absolute path of uri's file, "" when it has none. */
    public synchronized String getPath(String uri) {
        return pathOf(getItem(uri));
    }

    private String pathOf(CacheItem item) {
        // An item without a file name has the path "" rather than the bare folder.
        return item.fileName.length() > 0 ? new File(getDirectory(), item.fileName).getAbsolutePath() : "";
    }

    public synchronized String getFileName(String uri) {
        return getItem(uri).fileName;
    }

    /** Takes in the items of other, which win over this map's own. */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> copy;
        synchronized (other) {
            // The entries are copied under the other map's lock and applied under this map's lock,
            // never holding both. So two maps merging each other cannot deadlock.
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
                // Removing first moves the key to the newest end, where a plain put would keep its
                // old place. Items go in directly, not through item, so no eviction runs here.
                items.remove(entry.getKey());
                items.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Writes the items to the app's private file filename. */
    public void save(Context context, String filename) throws IOException {
        JSONObject json = new JSONObject();
        try {
            // The JSON is built under the lock and written outside it, so slow storage does not
            // block other threads.
            synchronized (this) {
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    CacheItem item = entry.getValue();
                    json.put(entry.getKey(), new JSONObject().put("status", item.status.name())
                            .put("downloaded", item.downloaded).put("fileName", item.fileName).put("progress", item.progress));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any earlier content of the file.
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads a map from the app's private file filename; a missing file throws FileNotFoundException. */
    public static AudioCacheMap load(Context context, String filename, int capacity) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            // Reads the whole file, 8192 bytes at a time, before parsing it.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        AudioCacheMap map = new AudioCacheMap(capacity, null);
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator<String> uris = json.keys(); uris.hasNext(); ) {
                String uri = uris.next();
                JSONObject o = json.getJSONObject(uri);
                // Going through item applies the capacity. A file with more entries than the
                // capacity keeps only the later keys, and files of evicted downloaded items are
                // deleted with no listener to tell.
                CacheItem item = map.item(uri);
                // An unknown status name throws IllegalArgumentException, which is caught below
                // together with JSON errors.
                item.status = CacheItem.Status.valueOf(o.getString("status"));
                item.downloaded = o.getBoolean("downloaded");
                item.fileName = o.getString("fileName");
                item.progress = o.getInt("progress");
            }
        } catch (JSONException | IllegalArgumentException e) {
            // Both kinds of error become an IOException, so AudioCacheLoader answers a corrupt
            // file with ERROR, like any read failure.
            throw new IOException("Bad cache file " + filename, e);
        }
        return map;
    }
}
