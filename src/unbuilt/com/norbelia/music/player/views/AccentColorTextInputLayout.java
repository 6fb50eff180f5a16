/*
 * Text input layout whose colors are rebuilt from the theme on each attach to a window: the accent
 * tint list goes to W, a state list built from on-surface goes to I, and the inner edit text, when
 * q returns one, is tinted through ViewTints.
 */
package com.norbelia.music.player.views;

import theme.ColorMath;
import theme.ThemeColors;
import theme.ViewTints;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

public class AccentColorTextInputLayout extends TextInputLayout {

    public AccentColorTextInputLayout(@NonNull Context context,
                                      @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final int uncheckedTrackColor = ThemeColors.onSurface();
        // A ColorStateList picks the first row that matches, so the empty default row must stay
        // last, and a field that is focused and hovered at once gets the accent.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_hovered},
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{},                              // default
        };
        // On-surface at 42 % alpha when hovered and by default, 38 % when disabled.
        final int lt42 = ColorMath.withAlpha(uncheckedTrackColor, 0.42f);
        final int lt38 = ColorMath.withAlpha(uncheckedTrackColor, 0.38f);
        final int lt42_end = ColorMath.withAlpha(uncheckedTrackColor, 0.42f);
        final int[] stateColors = new int[]{
                ThemeColors.accent(),     // focused
                lt42,
                lt38,      // disabled
                lt42_end                                    // default
        };
        ColorStateList colors = new ColorStateList(states, stateColors);

        W(ThemeColors.accentTint());
        I(colors);
        if (q() == null) {
            return;
        }
        ViewTints.tintEditText(q());
    }
}
