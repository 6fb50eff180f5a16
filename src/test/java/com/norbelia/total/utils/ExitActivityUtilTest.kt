/*
 * Checks that ExitActivityUtil, built as an activity, answers a first back press with a toast
 * asking for a second press and stays open.
 */
package com.norbelia.total.utils

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExitActivityUtilTest {
    @Test
    fun firstBackPressAsksForASecondAndKeepsTheScreen() {
        val activity = Robolectric.buildActivity(ExitActivityUtil::class.java).setup().get()
        // true means the back key was consumed, so the default finishing was skipped.
        val consumed = activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(true, consumed)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
