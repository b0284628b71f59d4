package library.common.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import l.l_2;
import l.o.f.a;
import l.q.a.p_2;

public final class ListenableScrollView extends NestedScrollView {

    public ListenableScrollView(Context context) {
        this(context, null);
    }

    public ListenableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View refView;

    public p_2<? super Float, ? super Float, l_2> scrollListener;
    public p_2<? super Integer, ? super Float, l_2> scrollYListener;

    public final View getRefView() {
        return refView;
    }

    public final void setRefView(View refView) {
        this.refView = refView;
    }

    /**
     * The field is held with wildcards. This cast only changes the static type and, with generics
     * erased, checks nothing at runtime.
     */
    @SuppressWarnings("unchecked")
    public final p_2<Float, Float, l_2> getScrollListener() {
        return (p_2<Float, Float, l_2>) scrollListener;
    }

    public final void setScrollListener(p_2<? super Float, ? super Float, l_2> scrollListener) {
        this.scrollListener = scrollListener;
    }

    @SuppressWarnings("unchecked")
    public final p_2<Integer, Float, l_2> getScrollYListener() {
        return (p_2<Integer, Float, l_2>) scrollYListener;
    }

    public final void setScrollYListener(p_2<? super Integer, ? super Float, l_2> scrollYListener) {
        this.scrollYListener = scrollYListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // l and t are absolute offsets, not deltas, so nothing is summed. The float cast avoids
        // integer division: t 150 over a 600 px high refView gives 0.25, not 0.
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll offsets relative to the reference view's size, capped at 1
        p_2<? super Float, ? super Float, l_2> scrollListener = this.scrollListener;
        if (scrollListener != null) {
            scrollListener.invoke(
                    a.F((float) l / getRefView().getWidth(), 1.0F),
                    a.F((float) t / getRefView().getHeight(), 1.0F)
            );
        }
        // Passes the raw pixel offset t with the same height ratio. refView is read whenever
        // either listener is set.
        p_2<? super Integer, ? super Float, l_2> scrollYListener = this.scrollYListener;
        if (scrollYListener != null) {
            scrollYListener.invoke(t, a.F((float) t / getRefView().getHeight(), 1.0F));
        }
    }
}
