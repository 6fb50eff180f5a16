package com.norbelia.music.player.model;

import java.io.Serializable;
import java.util.List;

/**
 * Songs that share an album title; year is the first song's.
 */
public class Album implements Serializable {
    public String artist;
    public String title;
    public String albumArtist;
    public long duration;
    public List<SongItem> songs;
    public int year;

    public Album(String artist, String title, String albumArtist, long duration, List<SongItem> songs) {
        this.artist = artist;
        this.title = title;
        this.albumArtist = albumArtist;
        this.duration = duration;
        this.songs = songs;
        this.year = songs.isEmpty() ? 0 : songs.get(0).year;
    }
}
