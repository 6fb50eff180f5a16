/*
 * Shows the feedback page's two confirmations through DialogUtils, each running its callback only
 * when the user confirms.
 */
package dialog

import android.app.Activity
import com.norbelia.total.R
import com.norbelia.total.utils.DialogUtils

/**
 * The feedback screen's confirm dialogs.
 */
object FeedbackDialogs {
    fun showDeleteImageDialog(activity: Activity, onConfirm: () -> Unit) {
        DialogUtils.show(activity, message = activity.getString(R.string.delete_image), onPositiveCallback = onConfirm)
    }

    /** The title names the feedback when the screen has its default title; filesOnly tells that only uploads are lost. */
    fun showExitConfirmDialog(activity: Activity, titleIsDefault: Boolean, filesOnly: Boolean, onConfirm: () -> Unit) {
        // The title depends only on titleIsDefault and the message only on filesOnly, so the four
        // combinations draw from two titles and two messages.
        DialogUtils.show(
            activity,
            activity.getString(if (titleIsDefault) R.string.exit_feedback else R.string.exit_edit),
            activity.getString(if (filesOnly) R.string.exit_files_deleted else R.string.exit_content_lost),
            onConfirm,
        )
    }
}
