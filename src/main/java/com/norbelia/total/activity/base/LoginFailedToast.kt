/*
 * Turns any login failure into one fixed toast and ignores the status contents; it is a function
 * object, so it can be passed as a failure callback.
 */
package com.norbelia.total.activity.base

import com.norbelia.total.R
import com.norbelia.total.bean.LoginFailedStatus
import toast.ToastUtils

internal object LoginFailedToast : (LoginFailedStatus) -> Unit {
    override fun invoke(msg: LoginFailedStatus) {
        showLoginFailed(msg)
    }

    fun showLoginFailed(msg: LoginFailedStatus) {
        ToastUtils.show(R.string.F2)
    }
}
