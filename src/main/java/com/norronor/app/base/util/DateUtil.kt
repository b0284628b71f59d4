/*
 * Formats and parses with a new SimpleDateFormat on every call, in the device's time zone and
 * always in the China locale, so weekday names come out in Chinese. An unreadable time counts as
 * 0, so compareSecond with "bad" as from is true for any readable to.
 */
package com.norronor.app.base.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Times as the server writes them: "yyyy-MM-dd HH:mm:ss". */
object DateUtil {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun getNowDate(): String = SimpleDateFormat(PATTERN, Locale.CHINA).format(Date())

    /** Milliseconds of the time, or 0 for null or an unreadable text. */
    @JvmStatic
    fun stringToTimestamp(time: String?): Long =
        time?.let { runCatching { SimpleDateFormat(PATTERN, Locale.CHINA).parse(it)?.time }.getOrNull() } ?: 0

    /**
     * The same as the no-argument form but with any pattern, e.g. "HH:mm" gives 09:05.
     */
    @JvmStatic
    fun getNowDate(pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date())

    @JvmStatic
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(date)

    /** The weekday of a "yyyy-MM-dd" day, e.g. 周三; "" when unreadable. */
    @JvmStatic
    fun customDayForWeek(day: String): String =
        runCatching { SimpleDateFormat("EEE", Locale.CHINA).format(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day)!!) }.getOrDefault("")

    /** Whether time [to] is not earlier than time [from] (both "yyyy-MM-dd HH:mm:ss"). */
    @JvmStatic
    fun compareSecond(from: String, to: String): Boolean = stringToTimestamp(to) >= stringToTimestamp(from)
}
