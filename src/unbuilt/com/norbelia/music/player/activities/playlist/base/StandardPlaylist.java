/*
 * Playlist base that shows tracks in a vertical list through a TrackAdapter, fills the header with
 * play-all, shuffle and floating actions, and starts playback from the adapter's list when a track
 * moves or the list is shuffled. The adapter exists only once PlaylistActivity.showTracks has
 * called setupRecycler with a non-empty list, so the handlers first check for it.
 */
package com.norbelia.music.player.activities.playlist.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;

import listeners.PlaylistClickListener;

import adapters.TrackAdapter;

import java.util.List;

import callbacks.TrackActionListener;

import model.Track;

import actions.FabClickListener;

import buttons.ButtonClickListener;

import helpers.PlaybackHelper;

public abstract class StandardPlaylist extends PlaylistActivity
        implements TrackActionListener {

    public static final int DEFAULT_MODE = 0;

    /**
     * Null until setupRecycler runs; each non-empty showTracks call replaces it with a new
     * adapter.
     */
    protected TrackAdapter adapter;

    @Override
    protected void setupRecycler(@NonNull RecyclerView recycler,
                                 @NonNull List<Track> tracks) {
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(),
                LinearLayoutManager.VERTICAL, false));
        adapter = new TrackAdapter(getLayoutInflater(), tracks, this, null, null, true);
        recycler.setAdapter(adapter);
    }

    @Override
    protected void setupButtons() {
        setFabAction(R.drawable.ic_playlist_play,
                new FabClickListener(this, 3));
        setPrimaryButton(getString(R.string.play_all), R.drawable.ic_play_circle,
                new ButtonClickListener(this, 3));
        setSecondaryButton(getString(R.string.action_shuffle),
                R.drawable.ic_shuffle_white_24dp,
                new PlaylistClickListener(this, 1));
    }

    /**
     * Static handler for the shuffle button; with no adapter yet it passes null, which
     * shuffleAndPlay ignores.
     */
    public static void onShuffleClick(StandardPlaylist standardPlaylist, View view) {
        standardPlaylist.shuffleAndPlay(
                standardPlaylist.adapter == null ? null :
                        standardPlaylist.adapter.getTracks());
    }

    @Override
    public void onTrackMoved(int newPosition) {
        // Returns while there is no adapter or nothing in it; otherwise the whole list is queued
        // starting at newPosition and playback starts.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        List<Track> all = adapter.getTracks();
        if (all == null || all.isEmpty()) {
            return;
        }
        playbackQueue.setTracks(all, newPosition);
        controls.play();
    }

    @Override
    public void onTrackClicked(int position) {
        PlaybackHelper.showTrackOptions(this, adapter.getTracks().get(position));
    }

    protected abstract void initAdapter();
}
