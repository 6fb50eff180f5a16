/*
 * Filters log calls by a verbosity level and routes copies of them by a stage. Each level method
 * (e, w, i, d, v) writes to logcat, then hands the same text to info, which in the DEBUG stage
 * appends it to a timestamped file. That file stream is shared state: createStream must run first,
 * and releas closes it so that a new one can be opened.
 */
package com.norbelia.total.utils

import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object AGLogger {
    private const val pattern = "yyyy-MM-dd HH:mm:ss"
    const val DEVELOP = 0
    const val BATE = 2
    const val RELEASE = 3
    /**
     * With the default RELEASE, createStream does nothing and info drops everything. BATE matches
     * no branch in info either, so it also writes nothing.
     */
    var currentStage = RELEASE
    const val DEBUG = 1
    private var outputStream: FileOutputStream? = null
    /**
     * A call passes when currentLevel is at least the method's constant. At the default W (2), w
     * and e pass but i (3) does not.
     */
    var currentLevel = W
    const val E = 1
    const val W = 2
    const val I = 3
    const val D = 4
    const val V = 5
    private const val TAG = "AGLogger"

    fun createStream(outLogPath: String?) {
        if (currentStage != DEBUG) {
            return
        }
        // Repeated calls keep the first stream.
        if (outputStream != null) {
            return
        }
        if (TextUtils.isEmpty(outLogPath)) {
            return
        }
        val outLogFile = File(outLogPath)
        if (!outLogFile.exists()) {
            outLogFile.mkdirs()
        }
        val fileNameString = AGTimeUtils.formatTime(System.currentTimeMillis(), pattern)
        // The name is the current time in pattern followed by _log.txt. Because the file opens in
        // append mode, a second stream within the same second extends that file.
        val fileName = "${fileNameString}_log.txt"
        val logFile = File(outLogFile, fileName)
        Log.i(TAG, outLogPath!!)
        try {
            outputStream = FileOutputStream(
                logFile,
                true
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // outputStream stays null, so info skips all file writes.
            Log.i(TAG, "crate outputStream fial $e")
        }
    }

    fun d(tag: String, msg: String) {
        if (currentLevel >= D) {
            Log.d(tag, msg)
            info(tag, msg)
        }
    }

    fun debug(msg: String?) {
        if (currentLevel >= V) {
            Log.i("#ljt", msg!!)
        }
    }

    fun e(tag: String, msg: String) {
        if (currentLevel >= E) {
            Log.e(tag, msg)
            info(tag, msg)
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable?) {
        if (currentLevel >= E) {
            Log.e(tag, msg, tr)
            // The file copy gets the stack trace text after a colon.
            info(tag, msg + ":" + Log.getStackTraceString(tr))
        }
    }

    fun i(tag: String, msg: String) {
        if (currentLevel >= I) {
            Log.i(tag, msg)
            info(tag, msg)
        }
    }

    // DEVELOP prints to logcat, DEBUG appends to the log file, RELEASE writes nothing
    fun info(tag: String, msg: String) {
        when (currentStage) {
            DEVELOP -> {
                Log.i(tag, msg)
            }

            DEBUG -> {
                if (outputStream == null) {
                    return
                }
                val fileNameString = AGTimeUtils.formatTime(System.currentTimeMillis(), pattern)
                try {
                    // Each entry is the timestamp, four spaces and the tag on one CRLF-terminated
                    // line, then the message on the next. Flushing after every entry keeps the
                    // file current before releas is called.
                    outputStream!!.write(fileNameString.toByteArray(Charsets.UTF_8))
                    outputStream!!.write("    $tag\r\n".toByteArray(Charsets.UTF_8))
                    outputStream!!.write(msg.toByteArray(Charsets.UTF_8))
                    outputStream!!.write("\r\n".toByteArray(Charsets.UTF_8))
                    outputStream!!.flush()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            RELEASE -> {
            }
        }
    }

    fun releas() {
        if (outputStream != null) {
            try {
                outputStream!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Writes stop, and createStream may open a new file.
            outputStream = null
        }
    }

    fun v(tag: String, msg: String) {
        if (currentLevel >= V) {
            Log.d(tag, msg)
            info(tag, msg)
        }
    }

    fun w(tag: String, msg: String) {
        if (currentLevel >= W) {
            Log.w(tag, msg)
            info(tag, msg)
        }
    }

    fun w(tag: String, msg: String, tr: Throwable?) {
        if (currentLevel >= W) {
            Log.e(tag, msg, tr)
            info(tag, """$msg:${Log.getStackTraceString(tr)}""")
        }
    }
}
