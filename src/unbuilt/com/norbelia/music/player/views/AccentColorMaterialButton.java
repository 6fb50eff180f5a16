/*
 * Material button whose colors follow the app theme in one of three modes picked by the
 * button_mode XML attribute, applied on every attach to a window so the current theme colors are
 * read each time.
 */
package com.norbelia.music.player.views;

import theme.ThemeColors;
import theme.ViewTints;

import utils.DimenUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norbelia.music.player.R;
import com.google.android.material.button.MaterialButton;

/**
 * 一个应用了主题颜色的按钮，有多种不同的主题风格可以选择
 */
public class AccentColorMaterialButton extends MaterialButton {

    /**
     * Read once from XML, defaulting to 0; any value other than 0, 1 or 2 leaves the colors
     * untouched.
     */
    private final int buttonMode;

    public AccentColorMaterialButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.attr.materialButtonStyle);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AccentColorMaterialButton);
        buttonMode = arr.getInt(R.styleable.AccentColorMaterialButton_button_mode, 0);
        arr.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (buttonMode == 0) {
            ViewTints.applyAccent(this, true);
        } else if (buttonMode == 1) {
            // Mode 1 sets the background tint to the accent and the text to the on-accent color,
            // and passes that same text color list to o.
            setBackgroundTintList(ThemeColors.accentTint());
            r(ThemeColors.rippleTint());
            final ColorStateList textColor = ColorStateList.valueOf(ThemeColors.onAccent());
            setTextColor(textColor);
            o(textColor);
        } else if (buttonMode == 2) {
            ViewTints.applyAccent(this, true);
            // Mode 2 starts like mode 0, then passes 1 dp converted to pixels to u and the stroke
            // tint to t.
            u(DimenUtils.dpToPx(getContext(), 1));
            t(ThemeColors.strokeTint());
        }
    }
}
