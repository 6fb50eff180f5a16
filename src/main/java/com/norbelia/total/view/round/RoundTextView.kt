package com.norbelia.total.view.round

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text with a pill-shaped outline in its own text colour.
 */
open class RoundTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    /** Sets the fill of the outline. */
    val delegate = Delegate()

    inner class Delegate {
        fun setBackgroundColor(color: Int) = (background as GradientDrawable).setColor(color)
    }

    init {
        val density = resources.displayMetrics.density
        background = GradientDrawable().apply {
            cornerRadius = 100 * density
            setStroke(density.toInt().coerceAtLeast(1), currentTextColor)
        }
    }
}
