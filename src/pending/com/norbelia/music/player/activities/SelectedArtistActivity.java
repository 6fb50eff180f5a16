package com.norbelia.music.player.activities;

import aa.AppState;
import aa.IdRes;
import aa.LayoutRes;
import aa.Settings2;
import aa.StringRes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.MainActivity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import da.AlbumSongAdapter;
import da.ArtistAlbumAdapter;

import ga.ThemeHelper;

import ha.AlbumListener;
import ha.PlaybackController;

import ia.Album;
import ia.Artist;
import ia.Song;

import ka.ResultHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows an artist's albums in a horizontal list and one album's songs below. onAlbumLoaded
 * switches which album's songs are listed.
 */
public class SelectedArtistActivity extends BaseListActivity implements AlbumListener {

    private TextView artistTitle;
    private TextView artistInfo;
    private MaterialToolbar toolbar;

    private PlaybackController playbackController;
    /**
     * This list is final and shared with the adapter. It is always changed in place (clear,
     * addAll, shuffle), never replaced, so the adapter keeps seeing it.
     */
    private final List<Song> songs = new ArrayList<>();
    private AlbumSongAdapter adapter;

    private void onShuffleClick(View view) {
        // Shuffles the shared list in place; the playlist is then set in the shown order.
        Collections.shuffle(songs);
        adapter.notifyDataSetChanged();
        playbackController.setPlaylist(songs);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.menuPlay) {
            playbackController.onMusicAdded(songs);
            return true;
        }
        return false;
    }

    private void setupToolbarListeners() {
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    @Override
    public void onAlbumLoaded(Album album) {
        // Replaces the contents rather than the list so the adapter's reference stays valid.
        songs.clear();
        songs.addAll(album.songs);
        adapter.notifyDataSetChanged();
        artistTitle.setText(album.title);
        // The header shows the selected album's song count, not the artist total.
        String info = album.songs.size() + " " + getResources().getString(StringRes.songsCount);
        artistInfo.setText(info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            // adapter stays null when onCreate left early without a controller.
            ResultHelper.INSTANCE.handleResult(this, requestCode, resultCode, adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playbackController = AppState.current;
        if (playbackController == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // The theme must be set before setContentView so the layout is inflated with it.
        setTheme(ThemeHelper.themeRes(Settings2.getThemeIndex(getApplicationContext())));
        AppCompatDelegate.setDefaultNightMode(Settings2.getNightMode(getApplicationContext()));

        setContentView(LayoutRes.artistActivity);

        Artist artist = (Artist) getIntent().getSerializableExtra("artist");

        RecyclerView songList = (RecyclerView) findViewById(IdRes.songList);
        RecyclerView albumList = (RecyclerView) findViewById(IdRes.albumList);
        artistTitle = (TextView) findViewById(IdRes.artistTitle);
        artistInfo = (TextView) findViewById(IdRes.artistInfo);



        toolbar = (MaterialToolbar) findViewById(IdRes.toolbar);
        if (artist != null) {

            toolbar.p0(artist.name);
            String info = artist.albumCount + " " + getString(StringRes.albumLabel) + " • " + artist.songCount + " " + getString(StringRes.songsCount);
            toolbar.m0(info);
        }
        // Requires a non-null artist with at least one album. The first album is listed initially.
        Album first = artist.albums.get(0);
        artistTitle.setText(first.title);
        String info = first.songs.size() + " " + getResources().getString(StringRes.songsCount);
        artistInfo.setText(info);



        songList.setLayoutManager(new LinearLayoutManager(this));
        songs.addAll(first.songs);
        adapter = new AlbumSongAdapter(playbackController, songs, this);
        songList.setAdapter(adapter);
        albumList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        List<Album> albums = artist.albums;
        // This activity is passed as the AlbumListener, whose onAlbumLoaded swaps the song list.
        ArtistAlbumAdapter albumAdapter = new ArtistAlbumAdapter(albums, this);
        albumList.setAdapter(albumAdapter);



        ExtendedFloatingActionButton shuffleButton = (ExtendedFloatingActionButton) findViewById(IdRes.shuffleButton);
        shuffleButton.setOnClickListener(this::onShuffleClick);

        setupToolbarListeners();
    }
}
