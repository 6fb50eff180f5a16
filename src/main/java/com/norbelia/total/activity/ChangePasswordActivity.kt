/*
 * Hosts the password-change screen, passing it its view model and this activity as context.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.viewmodel.AGChangePasswordViewModel
import screens.ChangePasswordScreen

class ChangePasswordActivity : AGBaseActivity() {

    /**
     * viewModels() ties the instance to this activity, so it survives configuration changes such
     * as rotation.
     */
    private val changePasswordViewModel by viewModels<AGChangePasswordViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ChangePasswordScreen(viewModel = changePasswordViewModel, context = this) }
    }
}
