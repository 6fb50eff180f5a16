package com.norbelia.music.player.model;

import java.io.Serializable;

/**
 * One song of the device's MediaStore. duration is in milliseconds (-1 when unknown), size in bytes,
 * dateAdded in seconds; albumArt is the album art's content URI, "" when the song has no album.
 */
public class SongItem implements Serializable {
    public long id;
    public String title;
    public String artist;
    public String album;
    public String albumArtist;
    public long duration;
    public long size;
    public String path;
    public String folder;
    public String albumArt;
    public String displayName;
    public String genre;
    public int year;
    public int track;
    public long dateAdded;

    @Override
    public String toString() {
        return "SongItem{" + id + ", " + title + ", " + path + "}";
    }
}
