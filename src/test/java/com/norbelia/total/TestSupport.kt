package com.norbelia.total

import android.os.Looper
import com.norbelia.total.net.retrofit.exception.MyCrashHandler
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Waits for work the app does off the main thread, idling the main looper meanwhile.
 */
object TestSupport {
    fun until(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** AGBase.init's background set-up (log stream, crash handler) has run. */
    fun awaitStartUp() = until { Thread.getDefaultUncaughtExceptionHandler() is MyCrashHandler }
}
