/*
 * Shows one album passed in the launching Intent: a song list, a header with title and artist
 * info, an optional cover, a shuffle button and a toolbar play action. onCreate needs the running
 * main screen from AppState as its playback controller. If that is missing, it starts MainActivity
 * and closes before any view work. The adapter and the shuffle action share the album's own song
 * list, so reordering it changes both what is shown and what is sent for playback. Delete results
 * coming back through onActivityResult are passed to DeleteHelper along with the adapter.
 */
package com.norbelia.music.player.activities;

import app.AppState;
import app.Settings2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.MainActivity;
import com.norbelia.music.player.R;
import com.norbelia.music.player.adapter.SongsAdapter;
import com.norbelia.music.player.model.Album;
import com.norbelia.total.activity.base.AGBaseActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import helper.DeleteHelper;
import helpers.ThemeHelper;
import interfaces.MusicListener;

import java.util.Collections;
import java.util.Locale;

public class SelectedAlbumActivity extends AGBaseActivity {

    private TextView albumTitle;
    private TextView albumInfo;
    private ImageView coverImage;
    private MaterialToolbar toolbar;

    private MusicListener playbackController;
    private Album album;
    private SongsAdapter adapter;

    /**
     * Shuffles the album's list in place, redraws the adapter that shows that same list, then
     * sends the new order as the playlist.
     */
    private void onShuffleClick(View view) {
        Collections.shuffle(album.songs);
        adapter.notifyDataSetChanged();
        playbackController.setPlaylist(album.songs);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuPlay) {
            // Sends the album's songs to the controller in their current order, which may already
            // be shuffled.
            playbackController.onMusicAdded(album.songs);
            return true;
        }
        return false;
    }

    private void onBackClick(View view){
        finish();
    }

    private void bindAlbumInfo() {
        albumTitle.setText(album.title);
        // Builds the info line from the first song's artist, the album artist and the song count.
        // For example, with 12 songs it reads "first song's artist • album artist • 12 " followed
        // by the songsCount string.
        String info = album.songs.get(0).artist + " • " + album.artist + " • " + album.songs.size() + " " + getResources().getString(R.string.songsCount);
        albumInfo.setText(info);
        // The cover is loaded only when covers are enabled in Settings2. If loading fails, Glide
        // shows the placeholder drawable instead.
        if(Settings2.isCoverEnabled(this)) {
            Glide.with(this).load(album.songs.get(0).albumArt).error(R.drawable.placeholder)
                    .into(coverImage);
        }
    }

    private void setupToolbarListeners() {
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // adapter stays null when onCreate returned early for lack of a controller, so delete
        // results are then ignored.
        if (adapter != null) {
            DeleteHelper.INSTANCE.onActivityResult(this, requestCode, resultCode, adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is the running main screen taken from AppState. Without it the screen
        // cannot play anything, so the user is sent to MainActivity.
        playbackController = AppState.mainActivity;
        if (playbackController == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // Theme and night mode are applied before setContentView, so the layout is inflated with
        // the chosen theme.
        setTheme(ThemeHelper.getTheme(Settings2.getThemeSetting(getApplicationContext())));
        AppCompatDelegate.setDefaultNightMode(Settings2.getNightMode(getApplicationContext()));

        setContentView(R.layout.activity_selected_album);

        // The album arrives as a Serializable extra under the key "album".
        album = (Album) getIntent().getSerializableExtra("album");

        ExtendedFloatingActionButton shuffleButton = findViewById(R.id.shuffleButton);
        coverImage = findViewById(R.id.albumCover);
        albumTitle = findViewById(R.id.albumTitle);
        albumInfo = findViewById(R.id.albumInfo);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(album.title);
        toolbar.setSubtitle(album.songs.size() + " " + String.format(Locale.getDefault(), getResources().getString(R.string.songsCount)));


        RecyclerView songList = findViewById(R.id.songList);
        songList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets album.songs itself, not a copy, which is what lets onShuffleClick
        // reorder the displayed rows.
        adapter = new SongsAdapter(playbackController, album.songs, this);
        songList.setAdapter(adapter);

        shuffleButton.setOnClickListener(this::onShuffleClick);

        bindAlbumInfo();
        setupToolbarListeners();
    }
}
