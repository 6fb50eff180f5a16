// Stand-in for the gallery picker library (not served here): hands the picked items on.
package com.norbelia.total.image.sample.callbacks

import android.app.Activity
import com.norbelia.total.image.gallery.entity.ScanEntity

class SimpleGalleryListener(activity: Activity, private val onResources: (MutableList<ScanEntity>) -> Unit) {
    fun onGalleryResources(items: List<ScanEntity>) = onResources(items.toMutableList())
}
