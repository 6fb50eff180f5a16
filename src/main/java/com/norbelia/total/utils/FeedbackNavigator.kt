package com.norbelia.total.utils

import android.app.Activity
import android.content.Intent
import com.norbelia.total.activity.AGFeedBackListActivity

object FeedbackNavigator {
    fun openFeedbackList(activity: Activity) {
        activity.startActivity(Intent(activity, AGFeedBackListActivity::class.java))
    }
}
