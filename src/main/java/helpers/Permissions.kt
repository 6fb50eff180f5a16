/*
 * Checks and requests the audio read permission through XXPermissions, and the overlay permission
 * through the system settings.
 */
package helpers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.hjq.permissions.XXPermissions

/**
 * The library's permissions: reading the device's audio, and (extra) drawing the floating lyric
 * over other apps.
 */
object Permissions {
    /**
     * Android 13 (API 33) split media access, so newer systems ask for READ_MEDIA_AUDIO and older
     * ones for READ_EXTERNAL_STORAGE.
     */
    private val audio =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
        else Manifest.permission.READ_EXTERNAL_STORAGE

    @JvmStatic
    fun hasPermission(activity: Activity): Boolean = XXPermissions.isGranted(activity, audio)

    /** The library shows once the page resumes with the permission. */
    @JvmStatic
    fun requestPermission(activity: Activity) {
        // The callback ignores the result, so nothing here reacts to a grant or a denial.
        XXPermissions.with(activity).permission(audio).request { _, _: Boolean -> }
    }

    @JvmStatic
    fun hasExtraPermission(activity: Activity): Boolean = Settings.canDrawOverlays(activity)

    /** The system's page for drawing over other apps. */
    @JvmStatic
    fun requestExtraPermission(activity: Activity) {
        // The package URI opens the overlay setting for this app instead of the list of all apps.
        activity.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        )
    }
}
