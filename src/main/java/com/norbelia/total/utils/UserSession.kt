package com.norbelia.total.utils

import com.norbelia.total.bean.AGV2UserInfo

/**
 * The signed-in user of this run of the app, or null.
 */
object UserSession {
    private var user: AGV2UserInfo? = null

    fun currentUser(): AGV2UserInfo? = user

    fun signedIn(userInfo: AGV2UserInfo?) {
        user = userInfo
    }
}
