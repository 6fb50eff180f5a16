/*
 * Checks AGLogger's level filter and release stage by writing lines of each level and then reading
 * back the log file that the debug start-up opened.
 */
package com.norbelia.total.utils

import androidx.test.core.app.ApplicationProvider
import com.norbelia.total.TestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AGLoggerTest {
    @get:Rule val dir = TemporaryFolder()

    // one test: the log stream is opened once per process
    @Test
    fun writesOnlyTheLevelsItIsSetToAndNothingInRelease() {
        TestSupport.awaitStartUp()  // a debug build's start-up opened the log file
        // With the level at W, the error and warning lines are written and the info and debug
        // lines are dropped.
        AGLogger.currentLevel = AGLogger.W
        AGLogger.e("T", "an error")
        AGLogger.w("T", "a warning")
        AGLogger.i("T", "an info")
        AGLogger.d("T", "a debug line")
        // Once the stage is RELEASE, even an error is not written, and createStream into the
        // temporary folder makes no file there.
        AGLogger.currentStage = AGLogger.RELEASE
        AGLogger.e("T", "a release error")
        AGLogger.createStream(dir.root.path)

        val logDir = File(AGFileUtils.getLogDir(ApplicationProvider.getApplicationContext()))
        // single() requires exactly one file ending in _log.txt in the log directory.
        val text = logDir.listFiles()!!.single { it.name.endsWith("_log.txt") }.readText()
        assertTrue(text.contains("an error") && text.contains("a warning"))
        assertFalse(text.contains("an info") || text.contains("a debug line") || text.contains("a release error"))
        assertTrue(dir.root.listFiles()!!.isEmpty())
    }
}
