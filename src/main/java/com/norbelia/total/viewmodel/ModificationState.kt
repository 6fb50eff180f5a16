package com.norbelia.total.viewmodel

import androidx.annotation.StringRes

/**
 * Steps of changing an account's phone or email.
 */
sealed class ModificationState {
    object Idle : ModificationState()
    object Loading : ModificationState()
    object CodeSent : ModificationState()
    object Success : ModificationState()
    class Error(@StringRes val message: Int) : ModificationState()
}
