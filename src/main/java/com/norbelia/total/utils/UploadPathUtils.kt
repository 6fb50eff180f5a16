package com.norbelia.total.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

object UploadPathUtils {
    /** A new key in the file store under dir, with a date folder when dated: "dir/20260101/<uuid>.jpg". */
    fun createPath(dir: String, extension: String, dated: Boolean): String {
        val day = if (dated) SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()) + "/" else ""
        return "$dir/$day${UUID.randomUUID()}.$extension"
    }
}
