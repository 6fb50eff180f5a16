/*
 * Opens a bottom sheet listing the playback queue, with touch gestures handled by
 * QueueItemCallback through an ItemTouchHelper. The adapter gets its own copy of the queue's songs
 * plus the QueueManager itself. On opening, the list scrolls to the queue's current position.
 */
package com.norbelia.music.player.activities;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norbelia.music.player.R;
import com.norbelia.music.player.activities.queue.QueueItemCallback;
import com.norbelia.music.player.adapter.QueueAdapter;
import com.norbelia.music.player.model.SongItem;

import player.QueueManager;

import java.util.ArrayList;
import java.util.List;

public class QueueDialog extends BottomSheetDialog {

    public QueueDialog(Context context, QueueManager queue) {
        super(context);
        setContentView(R.layout.dialog_queue);
        // Copies the songs into a new list, so the adapter's list is separate from the list object
        // returned by queue.getSongs().
        List<SongItem> songs = new ArrayList<>(queue.getSongs());

        RecyclerView queueList = findViewById(R.id.queueList);

        queueList.setLayoutManager(new LinearLayoutManager(getContext()));

        QueueAdapter adapter = new QueueAdapter(context, songs, queue);
        QueueItemCallback callback = new QueueItemCallback(adapter);
        // The helper is attached before the adapter is set. Both point at the same adapter through
        // the callback.
        new ItemTouchHelper(callback).attachToRecyclerView(queueList);
        queueList.setAdapter(adapter);
        // Uses the queue's current index so the playing song is in view when the dialog opens.
        queueList.scrollToPosition(queue.getPosition());
    }
}
