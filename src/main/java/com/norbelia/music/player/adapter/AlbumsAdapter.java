/*
 * Binds Album objects to cards showing the title, a subtitle built from the first song's artist,
 * the year and the song count, and, when covers are enabled in Settings2, artwork loaded with
 * Glide. A tap on a card passes the album at that position to AlbumClickListener. The list is kept
 * as passed in, not copied, so whoever changes it must also call the matching notify method.
 */
package com.norbelia.music.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;
import com.bumptech.glide.Glide;

import app.Settings2;

import com.norbelia.music.player.model.Album;

import java.util.List;

import listeners.AlbumClickListener;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder> {
    public final List<Album> albums;
    public final AlbumClickListener listener;
    private final FragmentActivity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView artwork;
        private final TextView subtitleView;
        private final TextView titleView;
        /**
         * Read once when the holder is created, so a later change to the cover setting only
         * affects holders created after it.
         */
        private final boolean loadArtwork;

        public MyViewHolder(View itemView) {
            super(itemView);
            loadArtwork = Settings2.isCoverEnabled(itemView.getContext());
            artwork = itemView.findViewById(R.id.album_art);
            subtitleView = itemView.findViewById(R.id.album_subtitle);
            titleView = itemView.findViewById(R.id.album_title);
            itemView.findViewById(R.id.album_card).setOnClickListener(this::onAlbumClick);
        }

        // Click listener
        private void onAlbumClick(View view) {
            // Looks up the album by the holder's current position at the moment of the click, so
            // it stays right after items shift.
            listener.onAlbumClicked(albums.get(getAbsoluteAdapterPosition()));
        }
    }

    public AlbumsAdapter(List<Album> list, AlbumClickListener albumClickListener, FragmentActivity fragmentActivity) {
        this.albums = list;
        this.listener = albumClickListener;
        this.activity = fragmentActivity;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        myViewHolder.titleView.setText(albums.get(position).title);
        // Each album needs at least one song, since songs.get(0) supplies the artist. With artist
        // "A", year 2001, 12 songs and R.string.songs reading "songs", the text is "A • 2001 • 12
        // songs".
        String subtitle = albums.get(position).songs.get(0).artist + " • " + albums.get(position).year + " • "
                + albums.get(position).songs.size() + " "
                + myViewHolder.artwork.getContext().getResources().getString(R.string.songs);
        myViewHolder.subtitleView.setText(subtitle);
        // With covers off Glide is never called, so the ImageView keeps whatever the layout put
        // there.
        if (myViewHolder.loadArtwork) {
            // The placeholder shows until the first song's albumArt loads; into() on a reused view
            // replaces any request still pending for it.
            Glide.with(myViewHolder.artwork.getContext()).load(albums.get(position).songs.get(0).albumArt).placeholder(R.drawable.default_album_art).into(myViewHolder.artwork);
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
