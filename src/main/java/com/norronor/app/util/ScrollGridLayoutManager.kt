/*
 * Lets a grid nested in a scrolling page hand vertical scrolling to its parent by turning
 * canVerticalScroll off.
 */
package com.norronor.app.util

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** A grid whose own vertical scrolling can be turned off (inside a scrolling page). */
class ScrollGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    var canVerticalScroll = true

    /**
     * Both must hold, so a horizontal grid still never scrolls vertically.
     */
    override fun canScrollVertically(): Boolean = canVerticalScroll && super.canScrollVertically()
}
