/*
 * Checks EventTimeUtils.today, which keeps a time in MMKV under the given key and runs the first
 * action once per day and the second action otherwise.
 */
package com.norbelia.total.utils

import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventTimeUtilsTest {
    private val calls = mutableListOf<String>()

    @Before
    fun initStore() {
        // MMKV must be initialized before defaultMMKV or EventTimeUtils can use it.
        MMKV.initialize(ApplicationProvider.getApplicationContext())
    }

    private fun today() = EventTimeUtils.today("sign_in", { calls += "on" }, { calls += "off" })

    @Test
    fun firstCallOfTheDayRunsOnceThenTheOther() {
        today()
        today()
        assertEquals(listOf("on", "off"), calls)
    }

    @Test
    fun runsAgainAfterADay() {
        // A stored time 25 h back (90,000,000 ms) is more than a day old, so the first action runs
        // again.
        MMKV.defaultMMKV().encode("sign_in", System.currentTimeMillis() - 25 * 3600 * 1000L)
        today()
        assertEquals(listOf("on"), calls)
    }
}
