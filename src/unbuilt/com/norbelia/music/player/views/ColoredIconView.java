/*
 * Image view that draws a vector icon on a tinted bubble, reading icon, padding, colors and bubble
 * style from XML attributes in the constructor.
 */
package com.norbelia.music.player.views;

import theme.ColorMath;
import theme.ThemeSettings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.norbelia.music.player.R;

public class ColoredIconView extends AppCompatImageView {

    public ColoredIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ColoredIconView);

        // A background value of 0, the default, picks the slim bubble; any other value picks the
        // compact one.
        boolean drawBackground = arr.getInt(R.styleable.ColoredIconView_background, 0) == 0;
        if (!drawBackground) {
            setBackground(ContextCompat.getDrawable(context, R.drawable.bubble_background_compact));
        } else {
            setBackground(
                    ContextCompat.getDrawable(context, R.drawable.bubble_background_slim));
        }
        // Padding is equal on all four sides: iconPadding if set, otherwise element_spacing_small.
        int uniformMargin = arr.getDimensionPixelSize(R.styleable.ColoredIconView_iconPadding,
                context.getResources().getDimensionPixelSize(R.dimen.element_spacing_small));
        setPadding(uniformMargin, uniformMargin, uniformMargin, uniformMargin);

        // Defaults when attributes are missing: a play icon, blue, smart coloring on and 0.2
        // background alpha.
        setImageResource(arr.getResourceId(R.styleable.ColoredIconView_srcVector, R.drawable.ic_play_white_24dp));

        final int iconColor = arr.getColor(R.styleable.ColoredIconView_iconColor, Color.BLUE);
        final boolean useFancyLogic = arr.getBoolean(R.styleable.ColoredIconView_useSmartColor, true);
        final float backAlpha = arr.getFloat(R.styleable.ColoredIconView_backAlpha, 0.2f);

        // The dark branch applies only when useSmartColor is true: the icon is drawn in
        // artwork_light_color and the bubble is the icon color blended with white at 0.4;
        // otherwise the icon keeps its color and the bubble is that color at backAlpha, for
        // example blue at 0.2.
        boolean isDarkTheme = ThemeSettings.isDarkTheme() && useFancyLogic;
        int circleColor;
        int drawnColor;
        if (isDarkTheme) {
            drawnColor = context.getResources().getColor(R.color.artwork_light_color);
            circleColor = ColorMath.blend(iconColor, 0xffffffff, 0.4f);
        } else {
            drawnColor = iconColor;
            circleColor = ColorMath.withAlpha(iconColor, backAlpha);
        }

        setImageTintList(ColorStateList.valueOf(drawnColor));
        // The bubble drawable chosen above is recolored through its tint rather than replaced.
        setBackgroundTintList(ColorStateList.valueOf(circleColor));
        arr.recycle();
    }
}
