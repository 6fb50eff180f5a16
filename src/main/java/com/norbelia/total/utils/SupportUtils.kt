package com.norbelia.total.utils

import android.app.Activity
import android.content.Intent
import com.norbelia.total.activity.AGFeedBackActivity

object SupportUtils {
    /** Support is the feedback screen. */
    fun openSupport(activity: Activity) {
        activity.startActivity(Intent(activity, AGFeedBackActivity::class.java))
    }
}
