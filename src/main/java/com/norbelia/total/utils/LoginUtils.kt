package com.norbelia.total.utils

import android.app.Activity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

object LoginUtils {
    fun createCallback(
        activity: Activity,
        onSuccess: (AGV2UserInfo) -> Unit,
        onFailure: (LoginFailedStatus) -> Unit,
    ): LoginCallback = object : LoginCallback {
        override fun onSuccess(userInfo: AGV2UserInfo) {
            if (!activity.isFinishing) onSuccess(userInfo)
        }

        override fun onFailure(status: LoginFailedStatus) = onFailure(status)
    }

    /** Runs onSuccess with the signed-in user, signing in first when nobody is. */
    fun checkLogin(activity: Activity, onSuccess: (AGV2UserInfo) -> Unit, onFailure: (LoginFailedStatus) -> Unit) {
        LoginHelper.with(activity).setLoginCallback(createCallback(activity, onSuccess, onFailure)).start()
    }
}
