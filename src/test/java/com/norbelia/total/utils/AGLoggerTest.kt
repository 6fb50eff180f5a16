package com.norbelia.total.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AGLoggerTest {
    @get:Rule val dir = TemporaryFolder()

    @Test
    fun debugStageWritesOnlyTheLevelsItIsSetTo() {
        AGLogger.currentStage = AGLogger.DEBUG
        AGLogger.currentLevel = AGLogger.W
        AGLogger.createStream(dir.root.path)
        AGLogger.e("T", "an error")
        AGLogger.w("T", "a warning")
        AGLogger.i("T", "an info")
        AGLogger.d("T", "a debug line")
        AGLogger.releas()

        val text = dir.root.listFiles()!!.single { it.name.endsWith("_log.txt") }.readText()
        assertTrue(text.contains("an error") && text.contains("a warning"))
        assertFalse(text.contains("an info") || text.contains("a debug line"))
    }

    @Test
    fun releaseStageOpensNoFile() {
        AGLogger.currentStage = AGLogger.RELEASE
        AGLogger.createStream(dir.root.path)
        assertTrue(dir.root.listFiles()!!.isEmpty())
    }
}
