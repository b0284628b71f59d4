/*
 * A drag handler for ItemTouchHelper on a RecyclerView. It grants dragging in the configured
 * directions and no swipe, and passes each move as two adapter positions to a single listener. The
 * callback itself moves no data, so reordering happens only in what the listener does.
 */
package com.norronor.library_amap.utils

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press drag to reorder a list's rows, in the directions dragFlags gives (-1: every
 * direction); each move is reported to the check listener as (from, to).
 */
class DragCallBack(private val dragFlags: Int) : ItemTouchHelper.Callback() {
    /**
     * Null until setCheckListener runs. Moves before that are still accepted but reported to no
     * one, and a second call replaces the first listener.
     */
    private var checkListener: ((Int, Int) -> Unit)? = null

    fun setCheckListener(listener: (from: Int, to: Int) -> Unit) {
        checkListener = listener
    }

    /**
     * The second argument 0 grants no swipe direction, so onSwiped is never reached. A dragFlags
     * of -1 becomes all four directions, and any other value is passed through unchanged.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(if (dragFlags == -1) ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else dragFlags, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        checkListener?.invoke(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move took place, so dragging continues from the
        // target position, even when no listener is set.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
