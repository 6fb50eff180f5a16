package com.norbelia.total.utils

import android.content.Context
import android.content.pm.PackageManager

object ManifestUtils {
    /**
     * The application's <meta-data> value for key, or null when the manifest has none.
     */
    fun getMetadata(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
}
