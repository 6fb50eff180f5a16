// Stand-in for the gallery picker library (not served here): the picker's configs and files.
package com.norbelia.total.image.utils

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import com.norbelia.total.image.gallery.entity.ScanEntity
import java.io.File

object GalleryUtils {
    const val MULTIPLE = "gallery.multiple"
    const val MAX_COUNT = "gallery.max"
    const val TITLE = "gallery.title"
    const val RESULT_IDS = "gallery.ids"
    const val RESULT_PATHS = "gallery.paths"

    fun createGalleryConfigs(context: Context, multiple: Boolean, maxCount: Int, camera: Boolean) =
        Bundle().apply {
            putBoolean(MULTIPLE, multiple)
            putInt(MAX_COUNT, maxCount)
        }

    fun createMaterialGalleryConfig(context: Context, @StringRes title: Int) =
        Bundle().apply { putString(TITLE, context.getString(title)) }

    /** The item's file, or null when it is not there. */
    fun getFileFromScanEntity(context: Context, entity: ScanEntity): File? = File(entity.path).takeIf { it.isFile }
}
