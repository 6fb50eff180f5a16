/*
 * Fast-scroll list that takes its colors from the theme each time it attaches to a window: the
 * accent goes to a and b, the secondary accent to c, and overscroll glows use the accent.
 */
package com.norbelia.music.player.views;

import theme.ColorMath;
import theme.ThemeColors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScrollRecyclerView;

public class CustomFastScrollRecyclerView extends FastScrollRecyclerView {

    public CustomFastScrollRecyclerView(@NonNull Context context,
                                        @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read once per attach and captured by the factory below, so edge effects created later
        // keep this accent until the next attach.
        final int accent = ThemeColors.accent();
        a(accent);
        b(accent);
        c(ThemeColors.accentSecondary());
        setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                final EdgeEffect edgeEffect = new EdgeEffect(view.getContext());
                // The glow is the accent at 4 % alpha.
                edgeEffect.setColor(ColorMath.withAlpha(accent, 0.04f));
                return edgeEffect;
            }
        });
    }
}
