/*
 * Lists Artist entries as cards with the name and a line of album and song counts, and passes a
 * tapped artist to ArtistClickListener. The label words come from string resources through the
 * view's context, so they follow the app's current locale. Unlike AlbumsAdapter, the constructor
 * takes the listener before the list.
 */
package com.norbelia.music.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;

import java.util.List;

import com.norbelia.music.player.model.Artist;

import listeners.ArtistClickListener;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.MyViewHolder> {
    private final List<Artist> artists;
    private final ArtistClickListener listener;
    private final FragmentActivity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView detailsView;
        private final TextView titleView;

        /**
         * Uses the holder's position at click time to pick the artist, so the lookup stays correct
         * after items move.
         */
        private void onArtistClick(View view) {
            listener.onArtistClicked(artists.get(getAbsoluteAdapterPosition()));
        }

        public MyViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.artist_name);
            detailsView = view.findViewById(R.id.artist_details);
            view.findViewById(R.id.artist_card).setOnClickListener(this::onArtistClick);
        }
    }

    public ArtistAdapter(ArtistClickListener artistClickListener, List<Artist> list, FragmentActivity fragmentActivity) {
        this.artists = list;
        this.listener = artistClickListener;
        this.activity = fragmentActivity;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        myViewHolder.titleView.setText(artists.get(position).name);
        Context context = myViewHolder.titleView.getContext();
        // With 3 albums and 27 songs, and the resources reading "albums" and "songs", the line
        // reads "3 albums • 27 songs".
        myViewHolder.detailsView.setText(artists.get(position).albumCount + " " + context.getString(R.string.albums) + " • " + artists.get(position).songCount + " " + context.getString(R.string.songs));
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }
}
