/*
 * Opens the theme screen, first showing a warning dialog until the user acknowledges it. The
 * "theme_warn" flag in default MMKV storage reads as true when unset, and the dialog callback
 * stores false so later launches skip it.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.utils.DialogUtils
import com.norbelia.total.viewmodel.ThemeViewModel
import com.tencent.mmkv.MMKV
import theme.ThemeScreen

class AGThemeComposeActivity : AGBaseActivity() {

    val themeViewModel by viewModels<ThemeViewModel>()

    private fun disableThemeWarning() {
        MMKV.defaultMMKV().encode("theme_warn", false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Showing the dialog does not stop setContent below, so the screen is built behind it.
        if (MMKV.defaultMMKV().getBoolean("theme_warn", true)){
            val title = getString(R.string.theme_warning_title)
            val message = getString(R.string.theme_warning_message)
            DialogUtils.show(
                this@AGThemeComposeActivity,
                title = title,
                message = message
            ) { disableThemeWarning() }
        }

        setContent { ThemeScreen(themeViewModel, this) }
    }
}
