package com.norbelia.music.player.model;

import java.io.Serializable;
import java.util.List;

/**
 * Albums that share an album artist, with their song and album counts.
 */
public class Artist implements Serializable {
    public String name;
    public List<Album> albums;
    public int songCount;
    public int albumCount;

    public Artist(String name, List<Album> albums, int songCount, int albumCount) {
        this.name = name;
        this.albums = albums;
        this.songCount = songCount;
        this.albumCount = albumCount;
    }
}
