package com.norbelia.total.utils

import android.content.Context
import java.io.File

/**
 * The app's log and crash folders (on external app storage when there is one).
 */
object AGFileUtils {
    private const val LOG_KEEP_MILLIS = 7 * 24 * 60 * 60 * 1000L

    fun getLogDir(context: Context): String = dir(context, "log")

    fun getCrashDir(context: Context): String = dir(context, "crash")

    private fun dir(context: Context, name: String): String =
        File(context.getExternalFilesDir(null) ?: context.filesDir, name).path

    /**
     * Deletes log files older than a week.
     */
    fun deleteOldLogFile(context: Context) {
        val oldest = System.currentTimeMillis() - LOG_KEEP_MILLIS
        File(getLogDir(context)).listFiles()?.filter { it.lastModified() < oldest }?.forEach { it.delete() }
    }
}
