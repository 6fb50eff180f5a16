/*
 * Acts as XXPermissions' interceptor and shows a title and message first. The system request runs
 * only from the dialog's confirm callback, so dismissing the dialog never asks.
 */
package permission

import android.app.Activity
import com.hjq.permissions.OnPermissionInterceptor
import com.norbelia.total.utils.DialogUtils

/**
 * Explains a permission before the system asks for it; the request goes on only when confirmed.
 */
class PermissionInterceptor(private val title: String, private val message: String) : OnPermissionInterceptor {
    override fun launchPermissionRequest(activity: Activity, permissions: List<String>, request: Runnable) {
        DialogUtils.show(activity, title, message) { request.run() }
    }
}
