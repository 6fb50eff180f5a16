/*
 * Text view colored with the theme accent once, in the constructor, so it keeps the accent current
 * when it was created.
 */
package com.norbelia.music.player.views;

import theme.ThemeColors;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;

public class AccentColorTextView extends MaterialTextView {
    public AccentColorTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ThemeColors.accent());
    }
}
