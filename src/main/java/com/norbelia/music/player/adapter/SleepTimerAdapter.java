/*
 * Shows one button per preset sleep duration from PresetValues and, when one is tapped, passes
 * that value to SleepTimerListener as the chosen minutes. The list is fixed when the adapter is
 * created.
 */
package com.norbelia.music.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;
import com.google.android.material.button.MaterialButton;

import prefs.PresetValues;

import java.util.List;

import timer.SleepTimerListener;

public class SleepTimerAdapter extends RecyclerView.Adapter<SleepTimerAdapter.MyViewHolder> {
    private final List<Integer> durations = PresetValues.sleepDurations;

    private final SleepTimerListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final MaterialButton durationButton;

        public MyViewHolder(View view) {
            super(view);
            durationButton = view.findViewById(R.id.duration_button);
            durationButton.setOnClickListener(this::onDurationClick);
        }

        // Click listener
        private void onDurationClick(View view) {
            // Looks up the duration at the position held at click time, so the value sent always
            // belongs to the tapped button.
            listener.onMinutesSelected(durations.get(getAbsoluteAdapterPosition()));
        }
    }

    public SleepTimerAdapter(SleepTimerListener sleepTimerListener) {
        this.listener = sleepTimerListener;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sleep_timer, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        // The button shows only the bare number: an entry of 30 reads "30", with no unit added.
        myViewHolder.durationButton.setText(String.valueOf(durations.get(position)));
    }

    @Override
    public int getItemCount() {
        return durations.size();
    }
}
