package com.norbelia.total.utils

import android.app.Activity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.common.ApiConstant
import signin.LocalSignIn

/**
 * Runs the callback with the signed-in user, signing in first when nobody is.
 */
class LoginHelper private constructor(private val activity: Activity) {
    private var callback: LoginCallback? = null

    fun setLoginCallback(callback: LoginCallback): LoginHelper {
        this.callback = callback
        return this
    }

    fun start() {
        val user = UserSession.currentUser() ?: try {
            val account = LocalSignIn.signIn(activity)
            ApiConstant.TOKEN = account.token
            AGV2UserInfo(id = account.id, nickname = account.name).also { UserSession.signedIn(it) }
        } catch (e: Exception) {
            AGLogger.e("LoginHelper", "sign-in failed", e)
            callback?.onFailure(LoginFailedStatus.FAILED)
            return
        }
        callback?.onSuccess(user)
    }

    companion object {
        fun with(activity: Activity) = LoginHelper(activity)
    }
}
