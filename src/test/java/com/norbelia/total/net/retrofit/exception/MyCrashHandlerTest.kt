package com.norbelia.total.net.retrofit.exception

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyCrashHandlerTest {
    @get:Rule val dir = TemporaryFolder()

    @Test
    fun uncaughtExceptionWritesACrashFile() {
        val crashDir = dir.newFolder("crash")
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        try {
            // as AGBase registers it
            MyCrashHandler.getInstance().register(ApplicationProvider.getApplicationContext<Application>(), crashDir.path)
            Thread.getDefaultUncaughtExceptionHandler()!!
                .uncaughtException(Thread.currentThread(), IllegalStateException("boom", RuntimeException("root cause")))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        val text = crashDir.listFiles()!!.single { it.name.startsWith("crash_") }.readText()
        assertTrue(text.contains("boom") && text.contains("root cause"))
    }
}
