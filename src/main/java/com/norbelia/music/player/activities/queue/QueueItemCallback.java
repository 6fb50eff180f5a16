/*
 * Turns RecyclerView touch gestures on queue rows into DragListener calls, so the listener hears
 * when a drag begins, each step of movement and when it ends. ItemTouchHelper drives these
 * callbacks: a long press selects a row, which reaches onSelectedChanged; each time the row passes
 * another, onMove reports both adapter positions; releasing it ends in clearView. Start and end
 * are forwarded only for QueueAdapter.MyViewHolder rows.
 */
package com.norbelia.music.player.activities.queue;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.adapter.QueueAdapter;

public class QueueItemCallback extends ItemTouchHelper.Callback {
    /**
     * Receives every drag event; set once in the constructor.
     */
    private final DragListener listener;

    public interface DragListener {
        void onDragStart(QueueAdapter.MyViewHolder viewHolder);

        void onDragEnd(QueueAdapter.MyViewHolder viewHolder);

        void onItemMoved(int fromPosition, int toPosition);
    }

    public QueueItemCallback(DragListener dragListener) {
        this.listener = dragListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows can only be dragged up or down. Swipe flags are 0, so no swipe direction is allowed
        // and onSwiped has nothing to handle.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * Runs once the released row has settled; the super call restores the row's drawn state before
     * the listener hears that the drag ended.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof QueueAdapter.MyViewHolder) {
            this.listener.onDragEnd((QueueAdapter.MyViewHolder) viewHolder);
        }
    }

    /**
     * Both positions are read before any data changes, and returning true tells ItemTouchHelper
     * the move happened, so the listener must reorder its data and notify the adapter, as
     * QueueAdapter.onItemMoved does.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        this.listener.onItemMoved(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
        return true;
    }

    /**
     * When the gesture ends this is called again with a null holder; instanceof is false for null,
     * so only a real selection reaches onDragStart.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder instanceof QueueAdapter.MyViewHolder) {
            this.listener.onDragStart((QueueAdapter.MyViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
