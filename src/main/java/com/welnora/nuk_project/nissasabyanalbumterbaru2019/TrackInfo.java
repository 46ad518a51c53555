package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/** The tags of an audio file; a tag the file lacks is null. */
public class TrackInfo {
    /**
     * Plain mutable fields; readTags fills them, and year can also be the first four characters of
     * a date tag.
     */
    public String title;
    public String album;
    public String artist;
    public String year;
}
