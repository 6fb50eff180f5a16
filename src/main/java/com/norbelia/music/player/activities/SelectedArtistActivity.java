/*
 * Shows an artist passed in the launching Intent: a horizontal strip of the artist's albums and a
 * song list for one album at a time, starting with the first album. The activity owns a single
 * songs list that it shares with the SongsAdapter. Picking an album calls onAlbumClicked, which
 * refills that list in place, so shuffle and play always act on the album currently shown. As on
 * the album screen, onCreate first needs the main screen from AppState as its playback controller.
 * If that is missing, it starts MainActivity and closes.
 */
package com.norbelia.music.player.activities;

import app.AppState;
import app.Settings2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.MainActivity;
import com.norbelia.music.player.R;
import com.norbelia.music.player.adapter.HorizontalAlbumsAdapter;
import com.norbelia.music.player.adapter.SongsAdapter;
import com.norbelia.music.player.model.Album;
import com.norbelia.music.player.model.Artist;
import com.norbelia.music.player.model.SongItem;
import com.norbelia.total.activity.base.AGBaseActivity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import helper.DeleteHelper;
import helpers.ThemeHelper;
import interfaces.MusicListener;
import listeners.AlbumClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedArtistActivity extends AGBaseActivity implements AlbumClickListener {

    private TextView artistTitle;
    private TextView artistInfo;
    private MaterialToolbar toolbar;

    private MusicListener playbackController;
    /**
     * This one list object is kept for the activity's whole life and handed to the adapter. It is
     * refilled rather than replaced so the adapter's reference stays valid.
     */
    private final List<SongItem> songs = new ArrayList<>();
    private SongsAdapter adapter;

    /**
     * Shuffles only the songs of the album currently shown, redraws them, and makes that order the
     * playlist.
     */
    private void onShuffleClick(View view) {
        Collections.shuffle(songs);
        adapter.notifyDataSetChanged();
        playbackController.setPlaylist(songs);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuPlay) {
            playbackController.onMusicAdded(songs);
            return true;
        }
        return false;
    }

    /**
     * Only the menu listener is set here. This screen registers no navigation click handler.
     */
    private void setupToolbarListeners() {
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    @Override
    public void onAlbumClicked(Album album) {
        // Clears the list and refills it from the chosen album, then redraws the adapter. The
        // header then shows the album title and its song count, for example "8 " followed by the
        // songsCount string.
        songs.clear();
        songs.addAll(album.songs);
        adapter.notifyDataSetChanged();
        artistTitle.setText(album.title);
        String info = album.songs.size() + " " + getResources().getString(R.string.songsCount);
        artistInfo.setText(info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            DeleteHelper.INSTANCE.onActivityResult(this, requestCode, resultCode, adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same controller lookup and fallback as the album screen. Returning right after
        // finish() keeps the view setup below from running.
        playbackController = AppState.mainActivity;
        if (playbackController == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setTheme(ThemeHelper.getTheme(Settings2.getThemeSetting(getApplicationContext())));
        AppCompatDelegate.setDefaultNightMode(Settings2.getNightMode(getApplicationContext()));

        setContentView(R.layout.activity_selected_artist);

        Artist artist = (Artist) getIntent().getSerializableExtra("artist");

        RecyclerView songList = findViewById(R.id.songList);
        RecyclerView albumList = findViewById(R.id.albumList);
        artistTitle = findViewById(R.id.artistTitle);
        artistInfo = findViewById(R.id.artistInfo);



        toolbar = findViewById(R.id.toolbar);
        // The toolbar subtitle combines album and song totals. For example, 3 albums and 40 songs
        // give "3 " + albumLabel + " • 40 " + songsCount.
        if (artist != null) {

            toolbar.setTitle(artist.name);
            String info = artist.albumCount + " " + getString(R.string.albumLabel) + " • " + artist.songCount + " " + getString(R.string.songsCount);
            toolbar.setSubtitle(info);
        }
        // The first album is shown at start. Its title and count go into the header and its songs
        // seed the shared list.
        Album first = artist.albums.get(0);
        artistTitle.setText(first.title);
        String info = first.songs.size() + " " + getResources().getString(R.string.songsCount);
        artistInfo.setText(info);



        songList.setLayoutManager(new LinearLayoutManager(this));
        songs.addAll(first.songs);
        adapter = new SongsAdapter(playbackController, songs, this);
        songList.setAdapter(adapter);
        // The album strip scrolls horizontally and is not reversed.
        albumList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        List<Album> albums = artist.albums;
        // This activity is passed as the AlbumClickListener, whose onAlbumClicked swaps the song list.
        HorizontalAlbumsAdapter albumAdapter = new HorizontalAlbumsAdapter(albums, this);
        albumList.setAdapter(albumAdapter);



        ExtendedFloatingActionButton shuffleButton = findViewById(R.id.shuffleButton);
        shuffleButton.setOnClickListener(this::onShuffleClick);

        setupToolbarListeners();
    }
}
