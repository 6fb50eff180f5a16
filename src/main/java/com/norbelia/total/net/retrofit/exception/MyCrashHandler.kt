/*
 * Writes a text crash report for each uncaught exception, then hands the exception to whatever
 * default handler was installed before. register must run first: it installs this object as the
 * default handler, saves the previous one and caches version and app flags in companion state
 * shared by all instances. With no directory given, the report is skipped but forwarding still
 * happens.
 */
package com.norbelia.total.net.retrofit.exception

import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import com.norbelia.total.utils.AGLogger
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date

class MyCrashHandler : Thread.UncaughtExceptionHandler {
    private var mCrashDir: String? = null
    fun register(appContext: Context, mCrashDir: String?) {
        // Repeat calls return here, so the saved previous handler is never replaced by this
        // object, which would make forwarding call itself.
        if (mRegisted) return
        this.mCrashDir = mCrashDir
        mRegisted = true
        mIMei = ""
        mVersion = ""
        mAppFlags = 0
        try {
            mOldHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(this)
            mVersion = getVersionName(appContext)
            mAppFlags = getAppFlags(appContext)
        } catch (e: Exception) {
            // The flag is cleared on failure so that a later register call can try again.
            mRegisted = false
            mIMei = ""
            mVersion = ""
        }
    }

    private fun outputCrashLog(e: Throwable) {
        var fw: FileWriter? = null
        try {
            if (TextUtils.isEmpty(mCrashDir)) return
            val date = Date()
            // The name has second precision, so two crashes in the same second share one file name
            // and FileWriter replaces the earlier file.
            val sdf = SimpleDateFormat("yyyyMMdd_HHmmss")
            val timestamp = sdf.format(date)
            val crashDir = File(mCrashDir!!)
            if (!crashDir.exists()) {
                crashDir.mkdirs()
            }
            val crashFile = File(crashDir, "crash_$timestamp.txt")
            fw = FileWriter(crashFile)
            fw.write("-----infromation----\n")
            val info = """
    pkg_name=com.norbelia.love
    me=$mVersion
    timestamp=$timestamp
    appflags=$mAppFlags
    debug=$isDebug
    imei=$mIMei
    """.trimIndent()
            fw.write(info)
            fw.write("\n\n----exception localized message----\n")
            val msg = e.localizedMessage
            if (msg != null) {
                fw.write(msg)
            }
            fw.write("\n\n----exception stack trace----\n")
            val pw = PrintWriter(fw)
            var ex: Throwable? = e
            // Walks the cause chain, printing each throwable's trace in turn, outermost first.
            while (ex != null) {
                ex.printStackTrace(pw)
                ex = ex.cause
            }
            pw.close()
            fw.close()
        } catch (e2: Exception) {
            // An exception here must not escape while a crash is being handled, so it is only
            // logged, and the file closed.
            AGLogger.d(TAG,e2.toString())
            try { fw?.close() } catch (_: Exception) {}
        }
    }

    fun getVersionName(context: Context): String? {
        // Only this ComponentName's package name is used; any lookup failure leaves the result
        // null, which the report then shows as the text null.
        val cn = ComponentName(context, context::class.java)
        var versionName: String? = null
        try {
            versionName = context.packageManager.getPackageInfo(
                cn.packageName,
                0
            ).versionName
        } catch (e: Exception) {
        }
        return versionName
    }

    fun getAppFlags(context: Context): Int {
        val appInfo = context.applicationInfo
        return appInfo?.flags ?: 0
    }

    /**
     * Example: flags with the FLAG_DEBUGGABLE bit (2) set give 2 and 2 = 2, nonzero, so true;
     * before register the flags are 0, giving false.
     */
    val isDebug: Boolean
        get() = mAppFlags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        outputCrashLog(ex)
        if (mOldHandler != null) {
            mOldHandler!!.uncaughtException(thread, ex)
        }
    }

    companion object {
        private const val TAG = "MyCrashHandler"
        private var mRegisted = false
        private var mOldHandler: Thread.UncaughtExceptionHandler? = null
        private var mAppFlags = 0
        private var mVersion: String? = null
        private var mIMei: String? = null
        private val mInstance = MyCrashHandler()

        @Synchronized
        fun getInstance(): MyCrashHandler {
            return mInstance
        }

    }
}
