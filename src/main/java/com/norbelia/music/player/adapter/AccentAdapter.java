/*
 * Shows the preset accent colors as tinted buttons and puts a check on the one saved in settings.
 * Tapping a swatch saves its color through Settings2 and then calls AttrColors.apply on the
 * hosting activity. The adapter keeps no selection of its own: each bind reads the saved color
 * again, so the check follows whatever Settings2 returns.
 */
package com.norbelia.music.player.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;

import app.Settings2;
import helpers.AttrColors;
import prefs.PresetValues;

import java.util.List;

public class AccentAdapter extends RecyclerView.Adapter<AccentAdapter.MyViewHolder> {
    /**
     * Entries are color resource IDs, not color values: they pass through activity.getColor before
     * tinting, and are compared as IDs with the saved setting.
     */
    public List<Integer> colors = PresetValues.accentColors;
    private final Activity activity;


    public AccentAdapter(Activity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        ImageViewCompat.setImageTintList(myViewHolder.accentButton, ColorStateList.valueOf(activity.getColor(colors.get(position))));
        // The saved accent is stored as one of these same resource IDs, so a row shows the check
        // only when the setting holds exactly its entry from the list.
        if (colors.get(position) == Settings2.getAccentColor(activity.getApplicationContext())) {
            myViewHolder.checkButton.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.checkButton.setVisibility(View.GONE);
        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_accent, viewGroup, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageButton accentButton;
        private final ImageButton checkButton;

        public MyViewHolder( @NonNull View view) {
            super(view);
            accentButton = view.findViewById(R.id.accent_button);
            checkButton = view.findViewById(R.id.accent_check);
            accentButton.setOnClickListener(this::onAccentClick);
        }

        /**
         * The position is read at click time rather than captured at bind, so the saved color
         * matches the row the user actually tapped.
         */
        private void onAccentClick(View view) {
            Settings2.setAccentColor(activity.getApplicationContext(),
                    colors.get(getAbsoluteAdapterPosition()));
            AttrColors.apply(activity);
        }
    }

}
