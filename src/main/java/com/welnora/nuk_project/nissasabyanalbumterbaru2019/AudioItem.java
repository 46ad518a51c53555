package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is a file name under the playlist's asset folder for a bundled
 * track, and a URL otherwise.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.AUDIO_FILE);

    public String title;
    public String artist;
    public String album;
    public String year;
    public String description;
    public String uri;
    public TrackType type;

    public AudioItem(String title, String description, String uri, TrackType type) {
        this.title = title;
        this.description = description;
        this.uri = uri;
        this.type = type;
    }

    /** The item that stands for no item; it matches no row. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        // Any uri without "://" counts as bundled, an empty uri included.
        return !uri.contains("://");
    }

    /** Whether the uri is a web address, which a share text can carry. */
    public boolean hasLink() {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    /** Whether the track can be downloaded into the cache. */
    public boolean isDownloadable() {
        // Only http and https uris qualify; bundled tracks and other schemes are never downloaded.
        return hasLink();
    }

    /** The same track: same uri and title. */
    public boolean isSameAs(AudioItem other) {
        return other != null && uri.equals(other.uri) && title.equals(other.title);
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        // Two nulls count as the same; a single null never matches.
        return a == b || (a != null && a.isSameAs(b));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match createFromParcel: title, artist, album, year, description,
        // uri, type.
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(description);
        out.writeString(uri);
        // type must not be null. It is read back with valueOf, so renaming a TrackType constant
        // breaks parcels written before.
        out.writeString(type.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String title = in.readString();
            String artist = in.readString();
            String album = in.readString();
            String year = in.readString();
            // Arguments are evaluated left to right, so description, uri and type are read in the
            // order they were written. Artist, album and year go in as fields, since the
            // constructor does not take them.
            AudioItem item = new AudioItem(title, in.readString(), in.readString(), TrackType.valueOf(in.readString()));
            item.artist = artist;
            item.album = album;
            item.year = year;
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
