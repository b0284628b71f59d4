/*
 * A RecyclerView that sums its horizontal and vertical scroll and reports the sums to Function2
 * listeners as fractions of a reference view's width and height. Every such listener reads the
 * same totals, so refView must be set and laid out before the first scroll.
 */
package library.common.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ListenableRecyclerView extends RecyclerView {

    public ListenableRecyclerView(Context context) {
        this(context, null);
    }

    public ListenableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sums of every dx and dy since creation; nothing in this class resets them.
     */
    public float totalDx;
    public float totalDy;

    public View refView;

    public final View getRefView() {
        return refView;
    }

    public final void setRefView(View refView) {
        this.refView = refView;
    }

    /** The deltas are summed here, once a scroll, before the listeners read the totals. */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        totalDx += dx;
        totalDy += dy;
    }

    /**
     * Example: totalDy 150 with a 300-pixel-high refView gives 0.5, and 600 or more gives 1; a
     * zero-size refView yields 1, or NaN while the total is 0.
     */
    public final void addOnScrollListener(final Function2<? super Float, ? super Float, Unit> scrollListener) {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll distance relative to the reference view's size, capped at 1
                scrollListener.invoke(
                        Math.min(totalDx / getRefView().getWidth(), 1.0F),
                        Math.min(totalDy / getRefView().getHeight(), 1.0F)
                );
            }
        });
    }
}
