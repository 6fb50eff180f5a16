/*
 * Slider that takes its colors from the theme each time it is attached to a window.
 */
package com.norbelia.music.player.views;

import theme.ThemeColors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.slider.Slider;

public class AccentColorSlider extends Slider {

    public AccentColorSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The secondary accent goes to T, and the accent tint list to both R and O.
        final ColorStateList primaryTint = ColorStateList.valueOf(ThemeColors.accentSecondary());
        final ColorStateList secondaryTint = ThemeColors.accentTint();
        T(primaryTint);
        R(secondaryTint);
        O(secondaryTint);
    }
}
