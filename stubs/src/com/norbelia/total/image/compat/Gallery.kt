// Stand-in for the gallery picker library (not served here): opens the picker screen.
package com.norbelia.total.image.compat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher

object Gallery {
    /** Starts activityClass with both configs; the picked items come back through launcher. */
    fun startGallery(activity: Activity, configs: Bundle, uiConfigs: Bundle, activityClass: Class<*>, launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(activity, activityClass).putExtras(configs).putExtras(uiConfigs))
    }
}
