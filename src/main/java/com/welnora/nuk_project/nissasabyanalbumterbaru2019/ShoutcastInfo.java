package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * The figures of a SHOUTcast stream, from its status line "currentListeners,status,
 * peakListeners,maxListeners,uniqueListeners,bitrate,songTitle".
 */
public class ShoutcastInfo {
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo();

    public int currentListeners;
    /** Not 0 while the stream is online. */
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    /** kbit/s. */
    public int bitrate;
    private String songTitle = "";

    /** No stream data; compared by identity. */
    public static ShoutcastInfo empty() {
        return EMPTY;
    }

    /** The figures of a status line, or null when it is no status line. */
    static ShoutcastInfo parse(String line) {
        // The limit of 7 keeps commas inside the song title: "3,1,10,100,8,128,Hi, There" gives
        // the title "Hi, There".
        String[] fields = line.trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        ShoutcastInfo info = new ShoutcastInfo();
        try {
            info.currentListeners = Integer.parseInt(fields[0].trim());
            // One non-numeric figure rejects the whole line.
            info.status = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // The title is kept untrimmed, unlike the numeric fields.
        info.songTitle = fields[6];
        return info;
    }

    /** The song playing, "" when unknown. */
    public String getSongTitle() {
        return songTitle;
    }
}
