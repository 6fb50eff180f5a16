package com.norbelia.music.player.activities.queue;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.adapter.QueueAdapter;

/**
 * Bridges ItemTouchHelper drag events on the queue list to a DragListener, which owns the
 * reordering.
 */
public class QueueItemCallback extends ItemTouchHelper.Callback {
    private final DragListener listener;

    public interface DragListener {
        void onDragStart(QueueAdapter.MyViewHolder viewHolder);

        void onDragEnd(QueueAdapter.MyViewHolder viewHolder);

        void onItemMoved(int fromPosition, int toPosition);
    }

    public QueueItemCallback(DragListener dragListener) {
        this.listener = dragListener;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 3 is UP | DOWN, so rows can only be dragged vertically. Swipe flags are 0, so no swipe
        // direction is allowed and onSwiped has nothing to handle.
        return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Only queue rows are reported; any other holder type is ignored.
        if (viewHolder instanceof QueueAdapter.MyViewHolder) {
            this.listener.onDragEnd((QueueAdapter.MyViewHolder) viewHolder);
        }
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Absolute positions are passed so the listener can index the full backing list.
        this.listener.onItemMoved(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
        // Returning true tells ItemTouchHelper the move is done, so the listener must already have
        // updated its data.
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
        // ItemTouchHelper passes null here when the gesture ends, and instanceof filters that out.
        // onDragStart therefore fires only for a selected row.
        if (viewHolder instanceof QueueAdapter.MyViewHolder) {
            this.listener.onDragStart((QueueAdapter.MyViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, i);
    }
}
