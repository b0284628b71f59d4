/*
 * Draws a light gray track across the whole view and a dark gray thumb whose start and length
 * follow the attached RecyclerView's horizontal scroll offset and extent. Each scroll event
 * invalidates this view, so onDraw always recomputes the thumb from the list's current numbers.
 * Until attachToRecyclerView has been called, onDraw returns early and nothing is drawn.
 */
package library.common.framework.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A scroll bar under a horizontal list: the thumb shows the shown part of the list and where it is. */
class RecyclerIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var recyclerView: RecyclerView? = null

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
        })
    }

    override fun onDraw(canvas: Canvas) {
        val rv = recyclerView ?: return
        // A range of 0, as for an empty list, is raised to 1 so the divisions below never divide
        // by zero.
        val range = rv.computeHorizontalScrollRange().coerceAtLeast(1)
        paint.color = Color.LTGRAY
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = Color.DKGRAY
        // Offset and extent are scaled from list pixels to view pixels. For example, width 300,
        // range 1000, offset 250 and extent 400 give a thumb from 75 to 195.
        val start = width * rv.computeHorizontalScrollOffset() / range.toFloat()
        canvas.drawRect(start, 0f, start + width * rv.computeHorizontalScrollExtent() / range.toFloat(), height.toFloat(), paint)
    }
}
