/*
 * Converts second and millisecond counts and timestamps into display strings, mostly Chinese
 * labels, and parses date strings back into dates or milliseconds. formatTime is the shared
 * formatting step for the live-start, answer-time and hour-extraction helpers. Day comparisons use
 * yyyyMMdd strings in the default time zone. stringForTime reuses one shared StringBuilder and
 * Formatter, so each call clears the builder first.
 */
package com.norbelia.total.utils

import android.text.TextUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale

object AGTimeUtils {
    /**
     * Backing buffer for sFormatter; stringForTime empties it before every format because
     * Formatter appends to it.
     */
    var sFormatBuilder = StringBuilder()
    var sFormatter = Formatter(sFormatBuilder, Locale.getDefault())
    /**
     * Pattern that getTimeMillis parses with; text that does not match makes it return 0.
     */
    var PATTERN1 = "yyyy-MM-dd HH:mm:ss"

    /**
     * Whole hours plus leftover minutes, with seconds dropped: 3725 gives h=1 and m=62%60=2, so
     * "1h2m".
     */
    fun formatCourseStudyTime(second: Int): String {
        val m = second / 60 % 60
        val h = second / 3600
        return String.format("%dh%dm", h, m)
    }

    /**
     * Compares calendar days as yyyyMMdd strings, so any time on the current local day counts as
     * today.
     */
    fun formatLiveStartTime(startDate: Long): String {
        val date = Date()
        date.time = startDate
        val todayDate = Date()
        val format = SimpleDateFormat("yyyyMMdd")
        val todayStr = format.format(todayDate)
        val dateStr = format.format(date)
        if (dateStr == todayStr) {
            return "今天" + formatTime(startDate, "HH:mm") + "开播"
        }
        // Adding 86400000 ms (one day) to now gives tomorrow's day string; any other day falls
        // through to a month-day label.
        todayDate.time = todayDate.time + 86400000
        val tomorrowStr = format.format(todayDate)
        if (dateStr == tomorrowStr) {
            return "明天" + formatTime(startDate, "HH:mm") + "开播"
        }
        return formatTime(startDate, "M月d日 HH:mm开播")
    }

    /**
     * Same split as formatCourseStudyTime, but the hour part is left out below an hour: 1500 s
     * shows only 25 minutes.
     */
    fun formatStudyTime(second: Int): String {
        val m = second / 60 % 60
        val h = second / 3600
        return if (h > 0) {
            String.format("%d小时%d分钟", h, m)
        } else {
            String.format("%d分钟", m)
        }
    }

    /**
     * Takes a creation time in epoch seconds. A time in the future gives a negative difference and
     * so the first label.
     */
    fun formatAnswerTime(createTimeSecond: Int): String {
        val nowSecond = System.currentTimeMillis() / 1000
        val diffSecond = nowSecond - createTimeSecond
        val min_60 = 60
        val hour_24 = 60 * 60 * 24
        // E.g. a difference of 7200 s fails the first two tests and yields 7200/60/60 = 2 hours.
        return if (diffSecond < min_60) { //小于一分钟
            "刚刚"
        } else if (diffSecond < 60 * 60) { //小于一小时
            (diffSecond / 60).toString() + "分钟前"
        } else if (diffSecond < hour_24) { //小于一天
            (diffSecond / 60 / 60).toString() + "小时前"
        } else {
            val now = Calendar.getInstance()
            val timeTime = Calendar.getInstance()
            timeTime.timeInMillis = createTimeSecond * 1000L
            // Past 24 hours the count switches to calendar days by day-of-year, so the same year
            // is also required below.
            val dayDiff = now[Calendar.DAY_OF_YEAR] - timeTime[Calendar.DAY_OF_YEAR]
            if (dayDiff <= 7 && now[Calendar.YEAR] == timeTime[Calendar.YEAR]) {
                "" + dayDiff + "天前"
            } else formatTime(createTimeSecond * 1000L, "yyyy年MM月dd日HH:mm")
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call and uses the default locale and time zone.
     */
    fun formatTime(stamp: Long, format: String?): String {
        val date = Date(stamp)
        val sdf = SimpleDateFormat(format)
        return sdf.format(date)
    }

    /**
     * Multiplies epoch seconds by 1000 for formatTime and returns the hour of day, 0–23; returns 0
     * if the text is empty or not a number.
     */
    fun fromatHHToInt(stamp_second: Long): Int {
        val formatTime = formatTime(stamp_second * 1000, "HH")
        if (!TextUtils.isEmpty(formatTime)) {
            try {
                return Integer.parseInt(formatTime)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
        return 0
    }

    /**
     * 时间格式转时间戳
     */
    fun getTimeMillis(timeString: String?): Long {
        // Null or empty input and unparseable text both give 0.
        if (TextUtils.isEmpty(timeString)) return 0
        try {
            val sdf = SimpleDateFormat(PATTERN1)
            val timeDate = sdf.parse(timeString)
            return timeDate.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 获取时间戳的年内第几周
     */
    fun getWeekOfYear(timeMillis: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        // Week numbering follows the default locale's calendar rules.
        return calendar[Calendar.WEEK_OF_YEAR]
    }

    /**
     * 获取时间戳是星期几
     */
    fun getWeekDay(timeMillis: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        // Calendar numbering, 1 for Sunday through 7 for Saturday, which getWeekDayUpperCase maps
        // to labels.
        return calendar[Calendar.DAY_OF_WEEK]
    }

    /**
     * 根据周几返回大写周几
     */
    fun getWeekDayUpperCase(weekDay: Int): String {
        var upperCase = ""
        // Values outside 1..7 match no branch and return the empty string.
        when (weekDay) {
            1 -> upperCase = "周日"
            2 -> upperCase = "周一"
            3 -> upperCase = "周二"
            4 -> upperCase = "周三"
            5 -> upperCase = "周四"
            6 -> upperCase = "周五"
            7 -> upperCase = "周六"
        }
        return upperCase
    }

    fun stringForTime(timeMs: Int): String {
        return stringForTime(false, timeMs)
    }

    /**
     * If parsing throws, the Date created before the try (the current time) is returned.
     */
    fun stringToDate(strTime: String?, formatType: String?): Date {
        var date: Date = Date()
        try {
            date = SimpleDateFormat(formatType).parse(strTime)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return date
    }

    fun isToday(date: Date?): Boolean {
        val todayDate = Date()
        val format = SimpleDateFormat("yyyyMMdd")
        val todayStr = format.format(todayDate)
        val dateStr = format.format(date)
        return dateStr == todayStr
    }

    fun stringForTime(
        alwaysShowHour: Boolean,
        timeMs: Int
    ): String {
        // Milliseconds are cut to whole seconds: 3725000 gives "01:02:05", while 65000 gives
        // "01:05" unless alwaysShowHour is set.
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        // Without clearing, the shared formatter would append to the previous call's output.
        sFormatBuilder.setLength(0)
        return if (alwaysShowHour || hours > 0) {
            sFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            sFormatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }



}
