// Stand-in for the gallery picker library (not served here): reads the picker's result.
package com.norbelia.total.image.compat.extensions.callbacks

import android.app.Activity
import android.content.ContentUris
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.norbelia.total.image.gallery.entity.ScanEntity
import com.norbelia.total.image.sample.callbacks.SimpleGalleryListener
import com.norbelia.total.image.utils.GalleryUtils

class GalleryResultCallback(private val listener: SimpleGalleryListener) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) return
        val ids = data.getLongArrayExtra(GalleryUtils.RESULT_IDS) ?: return
        val paths = data.getStringArrayExtra(GalleryUtils.RESULT_PATHS) ?: return
        listener.onGalleryResources(ids.indices.map {
            ScanEntity(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[it]), paths[it])
        })
    }
}
