package com.norbelia.total.utils

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.norbelia.total.R
import com.norbelia.total.activity.AGFeedBackActivity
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

    private fun refresh(activity: Activity) = R.string.menu_refresh to { (activity as? MusicListener)?.onRefreshRequested(); Unit }

    private fun open(activity: Activity, page: Class<out Activity>) = { activity.startActivity(Intent(activity, page)) }

    /** The library tabs' page: reloading the library. */
    fun showLibraryMenuPage(activity: Activity) {
        show(activity, listOf(refresh(activity)))
    }

    /** The settings tab's page: reloading the library and the framework's pages. */
    fun showSettingsMenuPage(activity: Activity) {
        show(activity, listOf(
            refresh(activity),
            R.string.menu_feedback to open(activity, AGFeedBackActivity::class.java),
        ))
    }
}
