/*
 * Applies theme changes by recreating the page, and reads colours from the current theme's
 * attributes.
 */
package helpers

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/**
 * The theme's colours: a changed dark mode or accent takes effect by recreating the page, whose
 * onCreate sets the theme from the settings.
 */
object AttrColors {
    @JvmStatic
    fun apply(activity: Activity?) {
        activity?.recreate()
    }

    @JvmStatic
    @ColorInt
    fun getAttrColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        // With resolveRefs set to true, a reference to a colour resource is followed, so data
        // holds the final colour value.
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }
}
