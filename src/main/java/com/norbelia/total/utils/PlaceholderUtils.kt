package com.norbelia.total.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.norbelia.total.R

object PlaceholderUtils {
    /** What an image view shows while its picture loads or when it fails. */
    fun getPlaceholder(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.placeholder)
}
