/*
 * Tests Playlist navigation, its Expander builder, the PlaylistLoader save-and-load round trip and
 * AudioItem parceling. build makes a real playlist from Audio618478's four resource arrays under a
 * given folder. tracks(n) makes a synthetic one with no folder. The navigation tests start from
 * current index -1 and move with moveNext and movePrevious under different repeat and shuffle
 * modes. The other tests check resource expandability, invalid indexes, saving and reloading, and
 * a missing or truncated file.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Audio618478's tracks, under the given folder. */
    static Playlist build(Context context, String folder) {
        // The folder set here becomes the playlist's playlistId, which decides isSamePlaylist.
        Playlist.Expander expander = new Playlist.Expander(context);
        expander.folder = folder;
        expander.ownerClassName = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478";
        // The four arrays are read in parallel, so entry i of each describes track i.
        return expander.loadFromResources(context, R.array.Audio618478_track_files, R.array.Audio618478_track_titles,
                R.array.Audio618478_track_descriptions, R.array.Audio618478_track_types).build();
    }

    /** A playlist of n tracks. */
    private Playlist tracks(int n) {
        Playlist.Expander expander = new Playlist.Expander(context);
        for (int i = 0; i < n; i++) {
            // The constructor arguments are title, description, uri and type. The description is
            // the second argument, as the parcel test's checks show.
            expander.items.add(new AudioItem("Track " + i, "", "track" + i + ".ogg", TrackType.AUDIO_FILE));
        }
        return expander.build();
    }

    @Test
    public void builtFromAScreensResourcesHoldsItsTracksInOrder() {
        Playlist playlist = build(context, "Audio618478/playlist_0");
        assertEquals(2, playlist.size());
        assertEquals("Morning", playlist.getItem(0).title);
        assertEquals("morning.ogg", playlist.getItem(0).uri);
        assertEquals("Evening", playlist.getItem(1).title);
        assertTrue(playlist.getItem(1).isAsset());
        assertEquals("Audio618478/playlist_0", playlist.playlistId);
        // A freshly built playlist has no current track.
        assertEquals(-1, playlist.getCurrentIndex());
        // Sameness follows the folder. The same folder rebuilt counts as the same playlist, and
        // "other" does not.
        assertTrue(playlist.isSamePlaylist(build(context, "Audio618478/playlist_0")));
        assertFalse(playlist.isSamePlaylist(build(context, "other")));
    }

    @Test
    public void onlyARemotePlaylistEntryMakesResourcesExpandable() {
        // Only Audio619274's arrays hold a remote playlist entry, so only they need expanding.
        assertTrue(Playlist.isExpandable(context, R.array.Audio619274_track_types, R.array.Audio619274_track_files));
        assertFalse(Playlist.isExpandable(context, R.array.Audio618478_track_types, R.array.Audio618478_track_files));
        assertFalse(Playlist.isExpandable(context, R.array.Audio619269_track_types, R.array.Audio619269_track_files));
    }

    @Test
    public void invalidIndexesHoldNoTrack() {
        Playlist playlist = tracks(3);
        // Both -1 and size (3 here) lie outside 0..size-1 and give null.
        assertNull(playlist.getItem(-1));
        assertNull(playlist.getItem(3));
        assertNull(playlist.getUri(3));
        // An out-of-range index is refused and the current index stays -1. isCurrentIndex(-1) is
        // still false.
        playlist.setCurrentIndex(3);
        assertEquals(-1, playlist.getCurrentIndex());
        assertFalse(playlist.isCurrentIndex(-1));
        assertNull(playlist.getCurrentItem());
    }

    @Test
    public void sequentialMovesStopAtTheEndsUnlessRepeatingAll() {
        Playlist playlist = tracks(3);
        // From no current track, next goes to index 0.
        assertTrue(playlist.moveNext(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        // At the first track without repeat, previous fails.
        assertFalse(playlist.movePrevious());
        playlist.setCurrentIndex(2);
        // At the last track a finished track does not advance, and the index stays 2.
        assertFalse(playlist.moveNext(Playlist.AdvanceReason.TRACK_COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // With ALL_TRACKS, next wraps from 2 to 0 and previous wraps from 0 back to 2.
        assertTrue(playlist.moveNext(Playlist.AdvanceReason.TRACK_COMPLETED));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.movePrevious());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void repeatingOneTrackRepeatsAFinishedTrackButNotAManualNext() {
        Playlist playlist = tracks(3);
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        playlist.setCurrentIndex(1);
        // A finished track under ONE_TRACK stays on index 1 yet returns true, while a manual next
        // moves on to 2.
        assertTrue(playlist.moveNext(Playlist.AdvanceReason.TRACK_COMPLETED));
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(playlist.moveNext(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceStartingWithTheCurrentOne() {
        Playlist playlist = tracks(8);
        playlist.setCurrentIndex(5);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // Shuffling from current index 5 puts 5 first in the play order, so the walk below visits
        // all 8 indexes.
        playlist.shuffle();
        Set<Integer> played = new HashSet<>();
        played.add(playlist.getCurrentIndex());
        while (playlist.moveNext(Playlist.AdvanceReason.MANUAL)) {
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(8, played.size());
        // Back from the last of the order to the first, which is the track that was current.
        for (int i = 0; i < 7; i++) {
            assertTrue(playlist.movePrevious());
        }
        assertEquals(5, playlist.getCurrentIndex());
        // At the first position of the shuffled order, previous fails.
        assertFalse(playlist.movePrevious());

        assertTrue(playlist.hasSameOrder(playlist));
        // Two unshuffled 8-track playlists share an order, while playlists of different lengths
        // never do.
        assertTrue(tracks(8).hasSameOrder(tracks(8)));
        assertFalse(tracks(8).hasSameOrder(tracks(7)));
    }

    @Test
    public void aSavedPlaylistLoadsBackEqual() throws IOException {
        Playlist playlist = build(context, "Audio618478/playlist_0");
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(1);
        playlist.getItem(0).artist = "Studio Voice";
        // Taken before the save, so the stored timestamp must be at or after it.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(playlist).save(context, "test_playlist.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, "test_playlist.json");
        assertFalse(loader.isCancelled() || loader.hasFailed());
        assertTrue(loader.timestamp >= before);
        // The loader holds the read data, and getPlaylist turns it back into a Playlist.
        Playlist loaded = loader.getPlaylist(context);
        assertTrue(loaded.isSamePlaylist(playlist));
        assertTrue(loaded.hasSameOrder(playlist));
        assertEquals("Audio618478/playlist_0", loaded.folder);
        assertEquals(playlist.ownerClassName, loaded.ownerClassName);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(1, loaded.getCurrentIndex());
        // The artist set after building survives the round trip, as do the repeat mode and the
        // current index.
        assertEquals("Studio Voice", loaded.getItem(0).artist);
        assertEquals(TrackType.AUDIO_FILE, loaded.getItem(1).type);
    }

    @Test
    public void aMissingFileIsNotFoundAndABadOneFails() throws IOException {
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        try {
            // A missing file surfaces as FileNotFoundException, and the same loader is then
            // reused.
            loader.load(context, "no_such_playlist.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
        try (FileOutputStream out = context.openFileOutput("bad_playlist.json", Context.MODE_PRIVATE)) {
            // A truncated body makes load throw an IOException and mark the loader failed.
            out.write("{\"items\":".getBytes());
        }
        try {
            loader.load(context, "bad_playlist.json");
            fail();
        } catch (IOException expected) {
            assertTrue(loader.hasFailed());
        }
    }

    @Test
    public void anAudioItemSurvivesAParcel() {
        AudioItem item = new AudioItem("Live Radio", "The radio", "http://127.0.0.1:8619/stream", TrackType.LIVE_STREAM);
        item.album = "Album";
        item.year = "2019";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding to 0 lets the creator read from the start of what was written.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(AudioItem.areSame(item, copy));
        assertEquals("The radio", copy.description);
        assertEquals("Album", copy.album);
        assertEquals("2019", copy.year);
        // The artist was never set, so it comes back null.
        assertNull(copy.artist);
        assertTrue(copy.type.isLiveStream());
        assertTrue(copy.hasLink() && !copy.isAsset());
    }
}
