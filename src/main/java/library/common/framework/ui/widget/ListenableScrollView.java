/*
 * A NestedScrollView that turns each scroll change into callbacks scaled by a reference view's
 * size. The l and t passed in are the current scroll position, so nothing is accumulated between
 * calls. Two optional listeners are notified in order: scrollListener with x and y fractions, then
 * scrollYListener with the raw y offset and its fraction. A null listener is simply skipped, but
 * while either is set refView must be non-null and laid out.
 */
package library.common.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ListenableScrollView extends NestedScrollView {

    public ListenableScrollView(Context context) {
        this(context, null);
    }

    public ListenableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View refView;

    public Function2<? super Float, ? super Float, Unit> scrollListener;
    public Function2<? super Integer, ? super Float, Unit> scrollYListener;

    public final View getRefView() {
        return refView;
    }

    public final void setRefView(View refView) {
        this.refView = refView;
    }

    /**
     * The cast only narrows the wildcard type, and because generics are erased it cannot fail at
     * runtime.
     */
    @SuppressWarnings("unchecked")
    public final Function2<Float, Float, Unit> getScrollListener() {
        return (Function2<Float, Float, Unit>) scrollListener;
    }

    public final void setScrollListener(Function2<? super Float, ? super Float, Unit> scrollListener) {
        this.scrollListener = scrollListener;
    }

    @SuppressWarnings("unchecked")
    public final Function2<Integer, Float, Unit> getScrollYListener() {
        return (Function2<Integer, Float, Unit>) scrollYListener;
    }

    public final void setScrollYListener(Function2<? super Integer, ? super Float, Unit> scrollYListener) {
        this.scrollYListener = scrollYListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll offsets relative to the reference view's size, capped at 1
        Function2<? super Float, ? super Float, Unit> scrollListener = this.scrollListener;
        if (scrollListener != null) {
            scrollListener.invoke(
                    Math.min((float) l / getRefView().getWidth(), 1.0F),
                    Math.min((float) t / getRefView().getHeight(), 1.0F)
            );
        }
        Function2<? super Integer, ? super Float, Unit> scrollYListener = this.scrollYListener;
        if (scrollYListener != null) {
            // Example: t 120 with a 400-pixel-high refView yields (120, 0.3); t 800 yields (800,
            // 1).
            scrollYListener.invoke(t, Math.min((float) t / getRefView().getHeight(), 1.0F));
        }
    }
}
