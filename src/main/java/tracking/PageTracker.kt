/*
 * Passes an activity's resume and pause to MobclickAgent, which brackets each page visit.
 */
package tracking

import android.app.Activity
import com.umeng.analytics.MobclickAgent

/**
 * Page visits for Umeng's analytics.
 */
object PageTracker {
    fun onPageResume(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

    fun onPagePause(activity: Activity) {
        MobclickAgent.onPause(activity)
    }
}
