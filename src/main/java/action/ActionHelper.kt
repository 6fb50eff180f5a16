package action

import android.app.Activity

object ActionHelper {
    /** Runs a row action while its page is still alive. */
    fun execute(activity: Activity, action: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) action()
    }
}
