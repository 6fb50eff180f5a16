/*
 * Switches to another page and finishes the current one, so Back does not return to it.
 */
package navigation

import android.app.Activity
import android.content.Intent

object ActivityLauncher {
    /** Opens the target in place of this page. */
    fun launch(activity: Activity, target: Class<out Activity>) {
        activity.startActivity(Intent(activity, target))
        activity.finish()
    }
}
