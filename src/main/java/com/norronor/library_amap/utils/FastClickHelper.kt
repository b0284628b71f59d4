/*
 * Debounces repeated calls with one stored timestamp. Because it is a single object, calls from
 * any button count against each other.
 */
package com.norronor.library_amap.utils

import android.os.SystemClock

/**
 * Tells a call within a given interval of the one before from a first call.
 */
object FastClickHelper {
    private var lastClickTime: Long? = null

    /** false on a first call, true when the call before was less than [interval] ms ago. */
    fun isFastClick(interval: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        // The time is stored before the check, so a rejected fast click still restarts the
        // interval. With interval 500, calls at 0, 400 and 800 ms give false, true and true.
        lastClickTime = now
        return last != null && now - last < interval
    }
}
