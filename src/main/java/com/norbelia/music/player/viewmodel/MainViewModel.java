/*
 * Holds the library as four LiveData lists, each created on first use by its getter or by the
 * method that fills it. filterSongs publishes the songs, minus those in folders listed by
 * Settings2.getSelectedFolders, sorted by title. buildAlbums groups songs by album, buildArtists
 * groups a given album list by album artist, and buildFolders counts songs per folder, each result
 * sorted case-insensitively by name. removeSong republishes the songs list without one item, and
 * all results go out through setValue, which LiveData accepts only on the main thread.
 */
package com.norbelia.music.player.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.norbelia.music.player.App;
import com.norbelia.music.player.model.Album;
import com.norbelia.music.player.model.Artist;
import com.norbelia.music.player.model.Folder;
import com.norbelia.music.player.model.SongItem;
import com.norbelia.total.utils.AGLogger;

import app.Settings2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainViewModel extends ViewModel {

    public MutableLiveData<List<Album>> albums;
    public MutableLiveData<List<Artist>> artists;
    public MutableLiveData<List<Folder>> folders;
    public MutableLiveData<List<SongItem>> songs;

    // Getter for albums
    public MutableLiveData<List<Album>> getAlbums() {
        // Creating the LiveData lazily lets observers subscribe before any build or filter method
        // has published a value.
        if (albums == null) {
            albums = new MutableLiveData<>();
        }
        return albums;
    }

    // Getter for artists
    public MutableLiveData<List<Artist>> getArtists() {
        if (artists == null) {
            artists = new MutableLiveData<>();
        }
        return artists;
    }

    // Getter for folders
    public MutableLiveData<List<Folder>> getFolders() {
        if (folders == null) {
            folders = new MutableLiveData<>();
        }
        return folders;
    }


    public MutableLiveData<List<SongItem>> getSongs() {
        if (songs == null) {
            songs = new MutableLiveData<>();
        }
        return songs;
    }

    // Method to build albums from the song list
    public void buildAlbums(List<SongItem> musicList) {
        // Keyed by album name; an album's first song supplies its artist and album artist, and
        // later songs only add their duration and join its list, so songs of 200 and 180 on one
        // album give 380.
        Map<String, Album> albumMap = new HashMap<>();

        for (SongItem song : musicList) {
            if (!albumMap.containsKey(song.album)) {
                List<SongItem> albumSongs = new ArrayList<>();
                albumSongs.add(song);
                albumMap.put(song.album, new Album(song.artist, song.album,
                        String.valueOf(song.albumArtist), song.duration, albumSongs));
            } else {
                Album existingAlbum = albumMap.get(song.album);
                existingAlbum.duration += song.duration;
                existingAlbum.songs.add(song);
                albumMap.put(song.album, existingAlbum);
            }
        }

        // HashMap order is arbitrary, so the sort alone fixes the order observers see.
        List<Album> albumList = new ArrayList<>(albumMap.values());
        Collections.sort(albumList, new AlbumComparator());

        if (albums == null) {
            albums = new MutableLiveData<>();
        }

        albums.setValue(albumList);  // Set the value in the LiveData
    }

    // Method to build artists from the album list
    public void buildArtists(List<Album> albumList) {
        Map<String, Artist> artistMap = new HashMap<>();

        for (Album album : albumList) {
            // A new artist starts with its first album's song count and an album count of 1;
            // albums of 3 and 5 songs by one artist end at 8 songs and 2 albums.
            if (!artistMap.containsKey(album.albumArtist)) {
                List<Album> artistAlbums = new ArrayList<>();
                artistAlbums.add(album);
                artistMap.put(album.albumArtist, new Artist(album.albumArtist, artistAlbums,
                        album.songs.size(), artistAlbums.size()));
            } else {
                Artist existingArtist = artistMap.get(album.albumArtist);
                existingArtist.albums.add(album);
                existingArtist.songCount += album.songs.size();
                existingArtist.albumCount++;
                artistMap.put(album.albumArtist, existingArtist);
            }
        }

        List<Artist> artistList = new ArrayList<>(artistMap.values());
        Collections.sort(artistList, new ArtistComparator());

        if (artists == null) {
            artists = new MutableLiveData<>();
        }

        artists.setValue(artistList);  // Set the value in the LiveData
    }

    // Method to build folders from the song list
    public void buildFolders(List<SongItem> musicList) {
        Map<String, Folder> folderMap = new HashMap<>();
        List<Folder> folderList = new ArrayList<>();

        for (SongItem song : musicList) {
            Folder folder;
            if (!folderMap.containsKey(song.folder)) {
                // A folder starts at one song and is added to folderList only when first met;
                // three songs in one folder and one in another give counts of 3 and 1.
                folder = new Folder(1, song.folder);
                folderList.add(folder);
            } else {
                folder = folderMap.get(song.folder);
                folder.songCount++;
            }
            folderMap.put(song.folder, folder);
        }

        Collections.sort(folderList, new FolderComparator());

        if (folders == null) {
            folders = new MutableLiveData<>();
        }


        folders.setValue(folderList);  // Set the value in the LiveData

    }

    public void removeSong(SongItem songItem) {
        List<SongItem> currentList = songs.getValue(); // 这里是从 LiveData 里读取数据
        AGLogger.INSTANCE.i("MainViewModel", "currentList ${currentList}"+currentList.size());

        // 创建一个新的列表，避免直接修改 LiveData 里的列表
        List<SongItem> list = new ArrayList<>(currentList);
        // remove(Object) drops the first element equal to songItem; if none matches, the unchanged
        // copy is still published and observers still fire.
        list.remove(songItem); // 删除一首歌

        AGLogger.INSTANCE.i("MainViewModel", "currentList ${currentList}"+list.size());

        songs.setValue(list);
    }

    public void filterSongs(List<SongItem> musicList) {
        List<String> deletedList = Settings2.getSelectedFolders(App.getContext());
        List<SongItem> filteredSongs = new ArrayList<>();
        for (SongItem song : musicList) {
            // Exact string match on the folder; songs in a listed folder are left out before
            // sorting.
            if (!deletedList.contains(song.folder)) {
                filteredSongs.add(song);
            }
        }
        Collections.sort(filteredSongs, new SongComparator());

        if (this.songs == null) {
            this.songs = new MutableLiveData<>();
        }
        this.songs.setValue(filteredSongs);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /** Lists are shown by name, ignoring case. */
    static class AlbumComparator implements Comparator<Album> {
        @Override
        public int compare(Album a, Album b) {
            // String.valueOf turns a null title into the text null, which then sorts among the
            // real names.
            return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.title), String.valueOf(b.title));
        }
    }

    static class ArtistComparator implements Comparator<Artist> {
        @Override
        public int compare(Artist a, Artist b) {
            return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.name), String.valueOf(b.name));
        }
    }

    static class FolderComparator implements Comparator<Folder> {
        @Override
        public int compare(Folder a, Folder b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.path, b.path);
        }
    }

    static class SongComparator implements Comparator<SongItem> {
        @Override
        public int compare(SongItem a, SongItem b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.title, b.title);
        }
    }
}
