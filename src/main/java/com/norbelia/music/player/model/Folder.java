package com.norbelia.music.player.model;

import java.io.Serializable;

/**
 * A folder that holds songs, with how many.
 */
public class Folder implements Serializable {
    public int songCount;
    public String path;

    public Folder(int songCount, String path) {
        this.songCount = songCount;
        this.path = path;
    }
}
