package com.norbelia.total.utils

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.norbelia.total.R

/**
 * Status bar colour and icon tone of a page.
 */
object StatusBarUtils {
    /**
     * Before the content is set: the window draws the status bar's background itself.
     */
    fun initStatusBar(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    fun setStatusBar(activity: Activity) {
        setStatusBar(activity, true, R.color.status_bar)
    }

    /**
     * darkText true gives dark icons, for a light bar colour.
     */
    fun setStatusBar(activity: Activity, darkText: Boolean, @ColorRes color: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, color)
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = darkText
    }

    fun setFullScreenStatusBar(activity: Activity, darkText: Boolean) {
        activity.window.statusBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = darkText
    }
}
