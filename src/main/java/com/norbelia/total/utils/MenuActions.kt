package com.norbelia.total.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.norbelia.total.R
import interfaces.MusicListener

/**
 * The pages behind the toolbars' menu button, as a list to pick from.
 */
object MenuActions {
    private fun show(activity: Activity, pages: List<Pair<Int, () -> Unit>>) {
        AlertDialog.Builder(activity)
            .setItems(pages.map { activity.getString(it.first) }.toTypedArray()) { _, which -> pages[which].second() }
            .show()
    }

    /** The library tabs' page: reloading the library. */
    fun showLibraryMenuPage(activity: Activity) {
        show(activity, listOf(R.string.menu_refresh to { (activity as? MusicListener)?.onRefreshRequested(); Unit }))
    }

    /** The settings tab's page. */
    fun showSettingsMenuPage(activity: Activity) {
        showLibraryMenuPage(activity)
    }
}
