/*
 * Hosts the phone-change screen in Compose, giving it a view model for the change and one for user
 * data. User info is requested again on every resume, so the screen reflects changes made while
 * the activity was hidden.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.viewmodel.AGModifyPhoneViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import screens.ModifyPhoneScreen

class AGModifyPhoneActivity : AGBaseActivity() {

    private val modifyPhoneViewModel by viewModels<AGModifyPhoneViewModel>()
    private val userViewModel by viewModels<AGUserViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The trailing lambda lets the screen close this activity by calling finish().
            ModifyPhoneScreen(modifyPhoneViewModel, userViewModel) { finish() }
        }
    }

    override fun onResume() {
        super.onResume()
        // the current phone as the server holds it, not the session's copy
        userViewModel.getUserInfo()
    }
}
