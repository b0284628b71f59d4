/*
 * Clips the image to a circle centred in the view once setDrawCircle has been called. The radius
 * is half the shorter side, and nothing here turns the clip off again.
 */
package library.common.framework.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An ImageView that can clip its picture to a circle ([setDrawCircle]). */
class RoundImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var circle = false

    fun setDrawCircle() {
        circle = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (circle) {
            canvas.clipPath(Path().apply {
                // For example, a 200×100 view gets a circle of radius 50 centred at (100, 50).
                addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
            })
        }
        // The clip is set before the image is drawn, so all of the image's drawing stays inside
        // the circle.
        super.onDraw(canvas)
    }
}
