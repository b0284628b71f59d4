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
}
