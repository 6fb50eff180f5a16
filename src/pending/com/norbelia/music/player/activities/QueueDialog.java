package com.norbelia.music.player.activities;

import aa.IdRes;
import aa.LayoutRes;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.QueueCallback;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import da.QueueAdapter;

import ia.Song;

import ja.PlayQueue;

import java.util.ArrayList;
import java.util.List;

public class QueueDialog extends BottomSheetDialog {

    public QueueDialog(Context context, PlayQueue queue) {
        super(context);
        setContentView(LayoutRes.queueDialog);
        // The adapter works on a copy of the queue's songs and gets the queue itself alongside.
        List<Song> songs = new ArrayList<>(queue.getSongs());

        RecyclerView queueList = (RecyclerView) findViewById(IdRes.queueList);

        queueList.setLayoutManager(new LinearLayoutManager(getContext()));

        QueueAdapter adapter = new QueueAdapter(context, songs, queue);
        QueueCallback callback = new QueueCallback(adapter);
        new ItemTouchHelper(callback).attachToRecyclerView(queueList);
        queueList.setAdapter(adapter);
        // Starts the list at the queue's current position.
        queueList.scrollToPosition(queue.getPosition());
    }
}
