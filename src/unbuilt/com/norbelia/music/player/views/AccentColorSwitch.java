/*
 * SwitchCompat that, when attached without thumb or track tints, builds state lists from the theme
 * surface, accent and on-surface colors and applies them. Each list is built once per instance and
 * cached. A tint already present, from XML or an earlier attach, is left in place, so once set the
 * switch keeps its colors on later attaches.
 */
package com.norbelia.music.player.views;

import theme.ThemeColors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.TextViewCompat;

import com.norbelia.music.player.R;

import color.ColorBlend;

import elevation.ColorResolver;

public class AccentColorSwitch extends SwitchCompat {
    /**
     * Each row fixes both enabled and checked, so every combination matches exactly one row; index
     * i of a color array belongs to row i: enabled checked, enabled unchecked, disabled checked,
     * disabled unchecked.
     */
    private static final int[][] STATE_SETS = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    @Nullable
    private ColorStateList thumbTint;
    @Nullable
    private ColorStateList trackTint;

    public AccentColorSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getThumbTintList() == null) {
            if (thumbTint == null) {
                final int checkedColor = ThemeColors.surface();
                final int uncheckedColor = ThemeColors.accent();
                int[] colors = new int[STATE_SETS.length];

                // The color used for both unchecked thumb rows is the surface composited for an
                // elevation of element_spacing_tiny.
                final float elevation =
                        getResources().getDimension(R.dimen.element_spacing_tiny);
                final int disabledColor = new ColorResolver(getContext())
                        .compositeOverlay(checkedColor, elevation);

                colors[0] = ColorBlend.layer(checkedColor, uncheckedColor,
                        1.0f);
                colors[1] = disabledColor;

                // A disabled checked thumb uses the same surface and accent pair as the enabled
                // one, with factor 0.38 instead of 1.0.
                colors[2] = ColorBlend.layer(checkedColor, uncheckedColor,
                        0.38f);
                colors[3] = disabledColor;

                thumbTint = new ColorStateList(STATE_SETS, colors);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 the thumb list is also applied as the compound drawable tint.
                    TextViewCompat.setCompoundDrawableTintList(this, thumbTint);
                }
            }
            setThumbTintList(thumbTint);
        }

        if (getTrackTintList() == null) {
            if (trackTint == null) {
                int[] colors = new int[STATE_SETS.length];

                final int checkedColor = ThemeColors.surface();
                final int uncheckedColor = ThemeColors.accent();
                final int uncheckedTrackColor = ThemeColors.onSurface();
                // Track factors: 0.54 with the accent when enabled and checked, 0.32 with
                // on-surface when enabled and unchecked, and 0.12 for both disabled rows.
                colors[0] = ColorBlend.layer(checkedColor, uncheckedColor,
                        0.54f);
                colors[1] = ColorBlend.layer(checkedColor, uncheckedTrackColor,
                        0.32f);
                colors[2] = ColorBlend.layer(checkedColor, uncheckedColor,
                        0.12f);
                colors[3] = ColorBlend.layer(checkedColor, uncheckedTrackColor,
                        0.12f);

                trackTint = new ColorStateList(STATE_SETS, colors);
            }

            setTrackTintList(trackTint);
        }
    }
}
