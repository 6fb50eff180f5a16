/*
 * Shows albums in a compact horizontal card with only the title and, if covers are enabled in
 * Settings2, the first song's artwork via Glide. A tap passes the album at that position to
 * AlbumClickListener. Binding and click handling match AlbumsAdapter, minus the subtitle line and
 * the activity reference.
 */
package com.norbelia.music.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;
import com.bumptech.glide.Glide;

import app.Settings2;

import com.norbelia.music.player.model.Album;

import java.util.List;

import listeners.AlbumClickListener;

public class HorizontalAlbumsAdapter extends RecyclerView.Adapter<HorizontalAlbumsAdapter.MyViewHolder> {

    public final List<Album> albums;
    public final AlbumClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView artwork;
        private final TextView titleView;
        /**
         * Captured when the holder is created, so toggling covers affects only holders made
         * afterwards.
         */
        private final boolean loadArtwork;

        private void onAlbumClick(View view) {
            // Reads the position when clicked rather than at bind time, so it always matches the
            // row tapped.
            listener.onAlbumClicked(albums.get(getAbsoluteAdapterPosition()));
        }

        public MyViewHolder(View view) {
            super(view);
            loadArtwork = Settings2.isCoverEnabled(view.getContext());
            artwork = view.findViewById(R.id.album_art);
            titleView = view.findViewById(R.id.album_name);
            view.findViewById(R.id.album_card).setOnClickListener(this::onAlbumClick);
        }
    }

    public HorizontalAlbumsAdapter(List<Album> list, AlbumClickListener albumClickListener) {
        this.albums = list;
        this.listener = albumClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        myViewHolder.titleView.setText(albums.get(position).title);
        if (myViewHolder.loadArtwork) {
            // Needs at least one song per album because the cover comes from songs.get(0); the
            // placeholder stays up until that image loads.
            Glide.with(myViewHolder.artwork.getContext()).load(albums.get(position).songs.get(0).albumArt).placeholder(R.drawable.default_album_art).into(myViewHolder.artwork);
        }
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_horizontal, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
