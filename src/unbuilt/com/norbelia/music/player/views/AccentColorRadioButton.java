/*
 * Radio button whose button tint is reset to the theme accent each time it is attached to a
 * window, so it follows the accent current at that moment.
 */
package com.norbelia.music.player.views;

import theme.ThemeColors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.radiobutton.MaterialRadioButton;

public class AccentColorRadioButton extends MaterialRadioButton {

    public AccentColorRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setButtonTintList(ColorStateList.valueOf(ThemeColors.accent()));
    }
}
