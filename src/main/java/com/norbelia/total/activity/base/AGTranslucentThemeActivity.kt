package com.norbelia.total.activity.base

import com.norbelia.total.bean.ActionBarAndStatusBar

/**
 * A page drawn under a transparent status bar, such as a splash ad.
 */
open class AGTranslucentThemeActivity : AGBaseActivity() {
    override fun getActionBarStyle() = ActionBarAndStatusBar.TransStatusBar
}
