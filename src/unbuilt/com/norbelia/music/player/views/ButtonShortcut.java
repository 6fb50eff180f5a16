/*
 * Vertical shortcut made of an icon and a label inflated from button_shortcut, set up from XML
 * attributes in the constructor. The icon sits on a bubble drawable whose tint, like the icon's,
 * depends on the icon color and on whether a dark theme is active.
 */
package com.norbelia.music.player.views;

import theme.ColorMath;
import theme.ThemeSettings;

import utils.DimenUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norbelia.music.player.R;

public class ButtonShortcut extends LinearLayout {

    public ButtonShortcut(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        // 12 dp vertical and 16 dp horizontal padding, converted to pixels for this display.
        int padding = DimenUtils.dpToPx(context, 12);
        int horizontalPadding = DimenUtils.dpToPx(context, 16);
        setPadding(horizontalPadding, padding,
                horizontalPadding, padding);
        setOrientation(LinearLayout.VERTICAL);
        View root = inflate(context, R.layout.button_shortcut, this);
        ImageView primaryIcon = root.findViewById(R.id.primary_icon);
        TextView labelView = root.findViewById(R.id.label);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ButtonShortcut);
        if (arr.hasValue(R.styleable.ButtonShortcut_buttonLabel)) {
            String labelText = arr.getString(R.styleable.ButtonShortcut_buttonLabel);
            labelView.setText(labelText);
        }
        // Without a primaryIcon attribute no colors are applied and the icon view keeps its layout
        // defaults.
        if (arr.hasValue(R.styleable.ButtonShortcut_primaryIcon)) {
            Drawable shortcutIcon = arr.getDrawable(R.styleable.ButtonShortcut_primaryIcon);
            primaryIcon.setImageDrawable(shortcutIcon);
            int drawnColor = arr.getColor(R.styleable.ButtonShortcut_iconColor, 0);
            // Light branch example: an icon color of 0xFF2196F3 keeps its RGB and takes alpha
            // 0x33, giving 0x332196F3.
            int circleColor;
            // In a dark theme, unless drawBackground is false, the icon is drawn in
            // artwork_light_color and the bubble is the icon color blended with white at 0.4.
            if (ThemeSettings.isDarkTheme()
                    && arr.getBoolean(R.styleable.ButtonShortcut_drawBackground, true)) {
                int lightColor = context.getResources().getColor(R.color.artwork_light_color);
                circleColor = ColorMath.blend(drawnColor, 0xffffffff, 0.4f);
                drawnColor = lightColor;
            } else {
                // icon color at 20 % opacity
                circleColor = 0x33000000 | 0xffffff & drawnColor;
            }
            Drawable circle = ContextCompat.getDrawable(context, R.drawable.bubble_background);
            // mutate keeps the tint on this instance, so other uses of bubble_background are not
            // recolored.
            circle.mutate();
            circle.setTint(circleColor);
            primaryIcon.setBackground(circle);
            primaryIcon.setImageTintList(ColorStateList.valueOf(drawnColor));
        }
        arr.recycle();
    }
}
