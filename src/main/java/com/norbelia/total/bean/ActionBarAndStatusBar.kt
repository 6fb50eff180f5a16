package com.norbelia.total.bean

/**
 * How a page shows the action bar and the status bar (AGBaseActivity.getActionBarStyle).
 */
enum class ActionBarAndStatusBar {
    FullScreen, JustStatusBar, WhiteActionBar, MainStatusBar, TransStatusBar, NoActionBar
}
