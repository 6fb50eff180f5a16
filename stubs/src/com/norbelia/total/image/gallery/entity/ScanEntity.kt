// Stand-in for the gallery picker library (not served here): one picked MediaStore item.
package com.norbelia.total.image.gallery.entity

import android.net.Uri

class ScanEntity(val uri: Uri, val path: String, val isVideo: Boolean = false)
