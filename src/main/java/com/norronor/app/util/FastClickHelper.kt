/*
 * One timestamp is shared by every caller, so a press on one button counts against a press on
 * another.
 */
package com.norronor.app.util

import android.os.SystemClock

/**
 * Tells a second press within [MIN_CLICK_DELAY_TIME] of the one before from a first press.
 */
object FastClickHelper {

  private const val MIN_CLICK_DELAY_TIME = 2000L

  private var lastClickTime: Long? = null

  /**
   * false on a first press, true when the press before was less than 2 s ago.
   */
  @JvmStatic
  fun isFastClick(): Boolean {
    // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the 2 s gap
    // cannot be skewed by resetting the clock.
    val now = SystemClock.elapsedRealtime()
    val last = lastClickTime
    // Stored before the check, so every press restarts the window: presses at 0, 1.5 and 3 s give
    // false, true, true.
    lastClickTime = now
    return last != null && now - last < MIN_CLICK_DELAY_TIME
  }
}
