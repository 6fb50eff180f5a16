package com.norbelia.total.utils

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.norbelia.total.R

/**
 * Confirm dialogs: the callback runs only on the positive button.
 */
object DialogUtils {
    fun show(
        activity: Activity,
        title: String? = null,
        message: String? = null,
        onPositiveCallback: () -> Unit,
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title ?: activity.getString(R.string.dialog_title))
            .setMessage(message ?: activity.getString(R.string.dialog_message))
            .setPositiveButton(android.R.string.ok) { _, _ -> onPositiveCallback() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun showConfirmDialog(
        activity: Activity,
        @StringRes content: Int,
        @DrawableRes icon: Int,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
    ) {
        AlertDialog.Builder(activity)
            .setIcon(icon)
            .setMessage(content)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .show()
    }
}
