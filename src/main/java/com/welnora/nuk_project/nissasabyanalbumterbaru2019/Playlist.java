package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current track. Shuffle keeps a play order of its own, which
 * moving next and previous follow, as the repeat mode says.
 */
public class Playlist {
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ExpandMode { AUTOMATIC }

    /** Why the current track moves on: the user asked, or the track finished playing. */
    public enum AdvanceReason { MANUAL, TRACK_COMPLETED }

    private static Random random;

    /** Identifies the playlist: two copies of one screen's list have the same id. */
    public String playlistId;
    /** The asset folder of the bundled tracks. */
    public String folder;
    /** The screen that shows the playlist. */
    public String ownerClassName;
    public ExpandMode expandMode = ExpandMode.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    private int currentIndex = -1;
    /** Item indexes in shuffled play order; used while shuffleMode is SHUFFLE. */
    private List<Integer> shuffleOrder;

    private Playlist(List<AudioItem> items) {
        this.items = items;
    }

    /** Makes the random source that shuffling uses. */
    public static void ensureInitialized() {
        if (random == null) {
            random = new Random();
        }
    }

    /**
     * Whether the screen's resources list an entry that expansion must replace: a remote playlist.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        String[] files = res.getStringArray(trackFilesResId);
        for (int i = 0; i < types.length; i++) {
            if (TrackType.valueOf(types[i]) == TrackType.PLAYLIST
                    && new AudioItem("", "", files[i], TrackType.PLAYLIST).hasLink()) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    /** The same playlist: another copy of it, or itself. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && playlistId != null && playlistId.equals(other.playlistId);
    }

    public boolean isIdenticalTo(Playlist other) {
        return this == other;
    }

    /** Whether both play their items in the same order. */
    public boolean hasSameOrder(Playlist other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int position = 0; position < size(); position++) {
            if (!AudioItem.areSame(getItem(indexAt(position)), other.getItem(other.indexAt(position)))) {
                return false;
            }
        }
        return true;
    }

    /** Makes a new random play order that starts with the current track. */
    public void shuffle() {
        ensureInitialized();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            if (i != currentIndex) {
                order.add(i);
            }
        }
        Collections.shuffle(order, random);
        if (isValidIndex(currentIndex)) {
            order.add(0, currentIndex);
        }
        shuffleOrder = order;
    }

    /** The item index at a position of the play order. */
    private int indexAt(int position) {
        return shuffleMode == ShuffleMode.SHUFFLE && shuffleOrder != null ? shuffleOrder.get(position) : position;
    }

    private int positionOf(int index) {
        return shuffleMode == ShuffleMode.SHUFFLE && shuffleOrder != null ? shuffleOrder.indexOf(index) : index;
    }

    /**
     * Moves to the track before the current one in play order; from the first, only ALL_TRACKS
     * wraps to the last. Without a current track it goes to the first. False when it stays.
     */
    public boolean movePrevious() {
        if (size() == 0) {
            return false;
        }
        int position = positionOf(currentIndex);
        if (position == -1) {
            position = 0;
        } else if (position > 0) {
            position--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            position = size() - 1;
        } else {
            return false;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /**
     * Moves to the track after the current one in play order. A finished track repeats under
     * ONE_TRACK; from the last, only ALL_TRACKS wraps to the first. Without a current track it goes
     * to the first. False when there is no next track.
     */
    public boolean moveNext(AdvanceReason reason) {
        if (size() == 0) {
            return false;
        }
        if (reason == AdvanceReason.TRACK_COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        int position = positionOf(currentIndex);
        if (position == -1) {
            position = 0;
        } else if (position < size() - 1) {
            position++;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            position = 0;
        } else {
            return false;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /** The current track's index, -1 when there is none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Makes the track at index current; an index that is no track leaves none current. */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < size();
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    /** The track at index, or null when there is none. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.uri;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < size(); i++) {
            if (AudioItem.areSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a playlist from a screen's resources, expanding each remote playlist entry into the
     * tracks it lists. Without an explicit playlistId, the folder (or else the owner class)
     * identifies the playlist, both being one per screen.
     */
    public static class Expander {
        public String playlistId;
        public String folder;
        public String ownerClassName;
        public ExpandMode expandMode = ExpandMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        final List<AudioItem> items = new ArrayList<>();
        private volatile PlaylistLoader.LoadState state = PlaylistLoader.LoadState.PENDING;
        private volatile HttpURLConnection connection;

        public Expander(Context context) {
        }

        public Expander(String playlistId, String ownerClassName) {
            this.playlistId = playlistId;
            this.ownerClassName = ownerClassName;
        }

        /** Adds a track for each entry of the four same-length string arrays. */
        public Expander loadFromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesResId);
            String[] titles = res.getStringArray(titlesResId);
            String[] descriptions = res.getStringArray(descriptionsResId);
            String[] types = res.getStringArray(trackTypesResId);
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(titles[i], descriptions[i], files[i], TrackType.valueOf(types[i])));
            }
            return this;
        }

        /**
         * Adds a track for each entry of the four same-length arrays, but the tracks of a remote
         * playlist (an M3U file fetched over HTTP) in place of its entry. It blocks, so it runs
         * on a worker thread; cancel stops it. When it fails, build gives null.
         */
        public Expander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            state = PlaylistLoader.LoadState.RUNNING;
            try {
                for (int i = 0; i < files.length && !isCancelled(); i++) {
                    AudioItem entry = new AudioItem(titles[i], descriptions[i], files[i], TrackType.valueOf(trackTypes[i]));
                    if (entry.type == TrackType.PLAYLIST && entry.hasLink()) {
                        items.addAll(fetchTracks(entry));
                    } else {
                        items.add(entry);
                    }
                }
                if (!isCancelled()) {
                    state = PlaylistLoader.LoadState.DONE;
                }
            } catch (IOException | RuntimeException e) {
                if (!isCancelled()) {
                    state = PlaylistLoader.LoadState.FAILED;
                }
            }
            return this;
        }

        /** The tracks an M3U file lists; "#EXTINF:seconds,Artist - Title" lines name the next track. */
        private List<AudioItem> fetchTracks(AudioItem entry) throws IOException {
            URL url = new URL(entry.uri);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            connection = c;
            try {
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                if (c.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
                }
                List<AudioItem> tracks = new ArrayList<>();
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                String title = null;
                String artist = null;
                for (String line; (line = in.readLine()) != null && !isCancelled(); ) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
                        title = line.substring(line.indexOf(',') + 1).trim();
                        int dash = title.indexOf(" - ");
                        artist = dash > 0 ? title.substring(0, dash) : null;
                        title = dash > 0 ? title.substring(dash + 3) : title;
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        URL track = new URL(url, line);
                        AudioItem item = new AudioItem(title != null ? title : track.getPath(), entry.description,
                                track.toString(), TrackType.AUDIO_FILE);
                        item.artist = artist;
                        tracks.add(item);
                        title = null;
                        artist = null;
                    }
                }
                return tracks;
            } finally {
                c.disconnect();
                connection = null;
            }
        }

        public void cancel() {
            state = PlaylistLoader.LoadState.CANCELLED;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoadState.CANCELLED;
        }

        /** The playlist, or null when expanding it failed. */
        public Playlist build() {
            if (state == PlaylistLoader.LoadState.FAILED) {
                return null;
            }
            Playlist playlist = new Playlist(new ArrayList<>(items));
            playlist.playlistId = playlistId != null ? playlistId : folder != null ? folder : ownerClassName;
            playlist.folder = folder;
            playlist.ownerClassName = ownerClassName;
            playlist.expandMode = expandMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }
    }

    /**
     * Saves a playlist to a private JSON file with the time it was saved, and loads it back. A
     * load can be cancelled from another thread by setting loadState to CANCELLED.
     */
    public static class PlaylistLoader {
        public enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        public volatile LoadState loadState = LoadState.PENDING;
        /** When the loaded file was saved, in ms since the epoch. */
        public long timestamp;
        private Playlist playlist;
        private int currentIndex = -1;
        private final Expander loaded = new Expander(null);

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return loadState == LoadState.PENDING;
        }

        public boolean isRunning() {
            return loadState == LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return loadState == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return loadState == LoadState.FAILED;
        }

        /** Reads the file; a missing one throws FileNotFoundException. */
        public void load(Context context, String filename) throws IOException {
            loadState = LoadState.RUNNING;
            try (InputStream in = context.openFileInput(filename)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                timestamp = json.getLong("timestamp");
                loaded.playlistId = json.getString("playlistId");
                loaded.folder = json.optString("folder", null);
                loaded.ownerClassName = json.optString("ownerClassName", null);
                loaded.expandMode = ExpandMode.valueOf(json.getString("expandMode"));
                loaded.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                currentIndex = json.getInt("currentIndex");
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length() && !isCancelled(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    AudioItem item = new AudioItem(o.getString("title"), o.optString("description", null),
                            o.getString("uri"), TrackType.valueOf(o.getString("type")));
                    item.artist = o.optString("artist", null);
                    item.album = o.optString("album", null);
                    item.year = o.optString("year", null);
                    loaded.items.add(item);
                }
            } catch (JSONException | IllegalArgumentException e) {
                loadState = LoadState.FAILED;
                throw new IOException("Bad playlist file " + filename, e);
            } catch (IOException e) {
                loadState = LoadState.FAILED;
                throw e;
            }
            if (!isCancelled()) {
                loadState = LoadState.DONE;
            }
        }

        /** The playlist that load read. */
        public Playlist getPlaylist(Context context) {
            Playlist result = loaded.build();
            result.setCurrentIndex(currentIndex);
            return result;
        }

        /** Writes the playlist given to the constructor, stamped with the time now. */
        public void save(Context context, String filename) throws IOException {
            loadState = LoadState.RUNNING;
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                JSONObject json = new JSONObject();
                json.put("timestamp", System.currentTimeMillis());
                json.put("playlistId", playlist.playlistId);
                json.put("folder", playlist.folder);
                json.put("ownerClassName", playlist.ownerClassName);
                json.put("expandMode", playlist.expandMode.name());
                json.put("shuffleMode", playlist.shuffleMode.name());
                json.put("repeatMode", playlist.repeatMode.name());
                json.put("currentIndex", playlist.currentIndex);
                JSONArray items = new JSONArray();
                for (AudioItem item : playlist.items) {
                    items.put(new JSONObject().put("title", item.title).put("artist", item.artist).put("album", item.album)
                            .put("year", item.year).put("description", item.description).put("uri", item.uri)
                            .put("type", item.type.name()));
                }
                json.put("items", items);
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                loadState = LoadState.DONE;
            } catch (JSONException e) {
                loadState = LoadState.FAILED;
                throw new IOException(e);
            } catch (IOException e) {
                loadState = LoadState.FAILED;
                throw e;
            }
        }
    }
}
