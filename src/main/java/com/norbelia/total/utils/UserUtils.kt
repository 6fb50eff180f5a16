package com.norbelia.total.utils

import android.content.Context

object UserUtils {
    /** The signed-in user's id, "" when nobody is. */
    fun getUserId(context: Context): String = UserSession.currentUser()?.id ?: ""
}
