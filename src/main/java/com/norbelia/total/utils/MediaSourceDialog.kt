package com.norbelia.total.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.norbelia.total.R

object MediaSourceDialog {
    /** Asks where a picture comes from: several from the gallery, or a single one. */
    fun show(activity: Activity, onGallery: () -> Unit, onCamera: () -> Unit) {
        AlertDialog.Builder(activity)
            .setItems(arrayOf(activity.getString(R.string.media_gallery), activity.getString(R.string.media_camera))) { _, which ->
                if (which == 0) onGallery() else onCamera()
            }
            .show()
    }
}
