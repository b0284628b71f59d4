/*
 * Reports keyboard show and hide by comparing the window's visible height across layout passes.
 * Each setListener call adds a new layout listener with its own baseline, so calling it twice
 * reports each change twice.
 */
package com.norronor.app.util

import android.app.Activity
import android.graphics.Rect

/** Tells when the soft keyboard opens or closes over an activity, with its height. */
object SoftKeyBoardListener {

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    /** Watches the visible height of the activity's window: a shrink of over 200 px is the keyboard. */
    @JvmStatic
    fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
        val root = activity.window.decorView
        // Captured by the lambda, so each registration keeps its own baseline; 0 means none yet.
        var visibleHeight = 0
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val height = Rect().also { root.getWindowVisibleDisplayFrame(it) }.height()
            when {
                // The first layout pass only records the baseline.
                visibleHeight == 0 -> Unit
                visibleHeight - height > 200 -> listener.keyBoardShow(visibleHeight - height)
                height - visibleHeight > 200 -> listener.keyBoardHide(height - visibleHeight)
                else -> return@addOnGlobalLayoutListener
            }
            // Small changes return early and keep the old baseline, so shrinks of 150 px and then
            // 100 px add up to 250 and fire keyBoardShow(250).
            visibleHeight = height
        }
    }
}
