/*
 * Checks under Robolectric that both scrolling widgets report scroll offsets as a ratio of the ref
 * view's size, capped at 1; ref is 100 wide and 400 high, so a y of 100 gives 0.25.
 */
package library.common.framework.ui.widget

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScrollRatioTest {
    private val context = RuntimeEnvironment.getApplication()
    private val ref = View(context).apply { layout(0, 0, 100, 400) }

    @Test
    fun scrollViewReportsOffsetOverRefViewCappedAtOne() {
        val seen = mutableListOf<Any>()
        val view = ListenableScrollView(context)
        view.refView = ref
        view.scrollListener = { x, y -> seen.addAll(listOf(x, y)) }
        view.scrollYListener = { t, y -> seen.addAll(listOf(t, y)) }
        view.onScrollChanged(50, 100, 0, 0)
        view.onScrollChanged(300, 900, 50, 100)
        // On each call, scrollListener adds the x and y ratios, then scrollYListener adds the raw
        // y and its ratio; the second call's 300/100 and 900/400 both cap at 1.
        assertEquals(listOf<Any>(0.5f, 0.25f, 100, 0.25f, 1f, 1f, 900, 1f), seen)
    }

    @Test
    fun recyclerViewSumsDeltasBeforeTheRatio() {
        val rv = ListenableRecyclerView(context)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 100
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply { layoutParams = RecyclerView.LayoutParams(100, 50) }) {}
        }
        // Measuring and laying out first gives the list rows on screen; a layout manager with no
        // children scrolls nothing.
        rv.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 100, 200)
        rv.refView = ref
        val dy = mutableListOf<Float>()
        rv.addOnScrollListener { _: Float, y: Float -> dy += y }
        rv.scrollBy(0, 100)
        rv.scrollBy(0, 200)
        rv.scrollBy(0, 200)
        // The ratio comes from the summed offset, not each delta: 100, 300 and 500 over 400 give
        // 0.25, 0.75 and a capped 1, and 100 rows of 50 pixels leave room for every scroll.
        assertEquals(listOf(0.25f, 0.75f, 1f), dy)
    }
}
