/*
 * Waits for the app's background start-up, writes one log line and finds it in the single _log.txt
 * file in the log directory. It then hands a nested exception straight to the default uncaught
 * handler and checks that the single crash_ file holds both the outer and the inner message.
 */
package com.norbelia.total

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.norbelia.total.utils.AGFileUtils
import com.norbelia.total.utils.AGLogger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AGBaseTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // one test: the log stream and the crash handler are set up once per process
    @Test
    fun appStartUpWritesTheLogFileAndCrashFiles() {
        TestSupport.awaitStartUp()
        AGLogger.i("AGBaseTest", "started")
        // single fails if no file, or more than one, ends in _log.txt.
        val log = File(AGFileUtils.getLogDir(app)).listFiles()!!.single { it.name.endsWith("_log.txt") }
        assertTrue(log.readText().contains("started"))

        // The handler is called directly on this thread instead of throwing for real; the cause
        // checks that nested causes are written too.
        Thread.getDefaultUncaughtExceptionHandler()!!
            .uncaughtException(Thread.currentThread(), IllegalStateException("boom", RuntimeException("root cause")))
        val crash = File(AGFileUtils.getCrashDir(app)).listFiles()!!.single { it.name.startsWith("crash_") }
        assertTrue(crash.readText().let { it.contains("boom") && it.contains("root cause") })
    }
}
