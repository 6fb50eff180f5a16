/*
 * Shows the play queue and keeps it in step with QueueManager: each removal or move is applied to
 * the adapter's list and to the manager at the same index, then RecyclerView is notified. The
 * current song is taken once when the adapter is built and matched by title on every bind; its row
 * shows the now-playing text in the accent color with a playing icon, while other rows show the
 * artist and a remove icon. Reordering comes from QueueItemCallback through the DragListener
 * methods.
 */
package com.norbelia.music.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;
import com.norbelia.music.player.activities.queue.QueueItemCallback;

import java.util.Collections;
import java.util.List;

import com.norbelia.music.player.model.SongItem;

import helpers.AttrColors;

import player.QueueManager;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.MyViewHolder> implements QueueItemCallback.DragListener {
    private final List<SongItem> queue;
    private final QueueManager queueManager;
    /**
     * Fixed when the adapter is built, so the highlight stays on this song until a new adapter is
     * made. Matching is by title, so every row with that title is highlighted and cannot be
     * removed.
     */
    private final SongItem currentSong;
    private final int accentColor;
    /**
     * Text color for the artist line on rows that are not the current song.
     */
    int defaultColor;

    public QueueAdapter(@NonNull Context context, List<SongItem> list, QueueManager queueManager) {
        this.queue = list;
        this.queueManager = queueManager;
        this.currentSong = queueManager.getCurrentSong();
        this.accentColor = AttrColors.getAttrColor(context, R.attr.accent);
        this.defaultColor = context.getColor(R.color.secondary_text);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView detailView;
        private final ImageButton actionButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.queue_song_title);
            detailView = itemView.findViewById(R.id.queue_song_detail);
            actionButton = itemView.findViewById(R.id.queue_action_icon);
            itemView.findViewById(R.id.queue_action).setOnClickListener(this::onRemoveClick);
        }

        /**
         * The position is -1 while the holder is being removed or laid out, hence the range check;
         * the current song is skipped. The list, then the manager, lose the same index, so both
         * must hold the queue in the same order.
         */
        private void onRemoveClick(View view) {
            int absoluteAdapterPosition = getAbsoluteAdapterPosition();
            if (absoluteAdapterPosition >= 0 && absoluteAdapterPosition < queue.size() && !currentSong.title.equals(queue.get(absoluteAdapterPosition).title)) {
                queue.remove(absoluteAdapterPosition);
                queueManager.removeAt(absoluteAdapterPosition);
                notifyItemRemoved(absoluteAdapterPosition);
            }
        }
    }

    @Override
    public void onDragStart(MyViewHolder viewHolder) {
    }

    @Override
    public void onDragEnd(MyViewHolder viewHolder) {
    }

    /**
     * Adjacent swaps carry the item at fromPosition to toPosition while the rows between shift by
     * one. Moving 1 to 3 in [A,B,C,D]: swap 1,2 gives [A,C,B,D], swap 2,3 gives [A,C,D,B]. The
     * manager is then moved with the same indices, and notifyItemMoved animates the row.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int position = fromPosition; position < toPosition; position++) {
                Collections.swap(queue, position, position + 1);
            }
        } else {
            for (int position = fromPosition; position > toPosition; position--) {
                Collections.swap(queue, position, position - 1);
            }
        }
        queueManager.moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        myViewHolder.nameView.setText(queue.get(position).title);
        // When the title matches the current song, the row gets the now-playing treatment and its
        // action shows the playing icon instead of remove.
        if (currentSong.title.equals(queue.get(position).title)) {
            myViewHolder.detailView.setText(R.string.now_playing);
            myViewHolder.detailView.setTextColor(accentColor);
            myViewHolder.actionButton.setImageResource(R.drawable.ic_playing);
        } else {
            myViewHolder.detailView.setText(queue.get(position).artist);
            myViewHolder.detailView.setTextColor(defaultColor);
            myViewHolder.actionButton.setImageResource(R.drawable.ic_remove);
        }
    }

    @Override
    public int getItemCount() {
        return queue.size();
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_queue, viewGroup, false));
    }
}
