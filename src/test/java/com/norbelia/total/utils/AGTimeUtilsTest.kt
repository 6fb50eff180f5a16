/*
 * Plain JUnit checks of AGTimeUtils' formatting and parsing, run without Robolectric.
 */
package com.norbelia.total.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class AGTimeUtilsTest {
    @Test
    fun playerTimesShowHoursOnlyWhenPresent() {
        // 125000 ms is 2 min 5 s, and with no hours the result has two fields. 3725999 ms is 1 h 2
        // min 5.999 s, shown as 01:02:05, so the fraction is dropped, not rounded. The boolean
        // overload forces the hour field.
        assertEquals("02:05", AGTimeUtils.stringForTime(125_000))
        assertEquals("01:02:05", AGTimeUtils.stringForTime(3_725_999))
        assertEquals("00:00:07", AGTimeUtils.stringForTime(true, 7_000))
    }

    @Test
    fun studyTimes() {
        // 3725 s is 1 h 2 min 5 s; both formats drop the seconds, and 59 s gives zero minutes.
        assertEquals("1h2m", AGTimeUtils.formatCourseStudyTime(3725))
        assertEquals("0分钟", AGTimeUtils.formatStudyTime(59))
        assertEquals("1小时2分钟", AGTimeUtils.formatStudyTime(3725))
    }

    @Test
    fun answerTimeCountsBackFromNow() {
        // Seconds since the epoch, matching the Int seconds that formatAnswerTime takes.
        val now = (System.currentTimeMillis() / 1000).toInt()
        assertEquals("刚刚", AGTimeUtils.formatAnswerTime(now - 5))
        assertEquals("5分钟前", AGTimeUtils.formatAnswerTime(now - 300))
        assertEquals("2小时前", AGTimeUtils.formatAnswerTime(now - 7200))
    }

    @Test
    fun parsingFailsToZeroAndWeekdaysAreNamed() {
        // An unparsable string gives 0 rather than throwing, and weekday number 8, out of range,
        // gives an empty string.
        assertEquals(0L, AGTimeUtils.getTimeMillis("not a time"))
        val millis = AGTimeUtils.getTimeMillis("2024-03-01 08:30:00")
        assertEquals("2024-03-01 08:30", AGTimeUtils.formatTime(millis, "yyyy-MM-dd HH:mm"))
        assertEquals("周五", AGTimeUtils.getWeekDayUpperCase(AGTimeUtils.getWeekDay(millis)))
        assertEquals("", AGTimeUtils.getWeekDayUpperCase(8))
    }
}
