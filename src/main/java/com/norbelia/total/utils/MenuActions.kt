package com.norbelia.total.utils

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.norbelia.total.R
import com.norbelia.total.activity.AGDebugActivity
import com.norbelia.total.activity.AGFeedBackActivity
import com.norbelia.total.activity.AGModifyPhoneActivity
import com.norbelia.total.activity.AGPersonalInformationActivity
import com.norbelia.total.activity.AGThemeComposeActivity
import com.norbelia.total.activity.ChangePasswordActivity
import com.norbelia.total.activity.YouthModActivity
import com.norbelia.total.activity.integral.IntegralSystemActivity
import com.norbelia.total.activity.integral.WithDrawActivity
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

    /** The account's pages open once somebody is signed in. */
    private fun openSignedIn(activity: Activity, page: Class<out Activity>) =
        { LoginUtils.checkLogin(activity, { open(activity, page)() }, {}) }

    /** The library tabs' page: reloading the library. */
    fun showLibraryMenuPage(activity: Activity) {
        show(activity, listOf(refresh(activity)))
    }

    /** The settings tab's page: reloading the library and the framework's pages. */
    fun showSettingsMenuPage(activity: Activity) {
        show(activity, listOf(
            refresh(activity),
            R.string.menu_feedback to open(activity, AGFeedBackActivity::class.java),
            R.string.menu_personal_info to openSignedIn(activity, AGPersonalInformationActivity::class.java),
            R.string.menu_modify_phone to openSignedIn(activity, AGModifyPhoneActivity::class.java),
            R.string.menu_change_password to openSignedIn(activity, ChangePasswordActivity::class.java),
            R.string.menu_theme to open(activity, AGThemeComposeActivity::class.java),
            R.string.menu_debug to open(activity, AGDebugActivity::class.java),
            R.string.menu_youth_mode to open(activity, YouthModActivity::class.java),
            R.string.menu_integral to open(activity, IntegralSystemActivity::class.java),
            R.string.menu_withdraw to open(activity, WithDrawActivity::class.java),
        ))
    }
}
