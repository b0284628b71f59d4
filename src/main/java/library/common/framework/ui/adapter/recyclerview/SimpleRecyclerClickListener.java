/*
 * Watches touches with a GestureDetector and turns each single tap into one hook call with the
 * row's adapter position. It never intercepts, so scrolling and the rows' own touch handling are
 * unchanged. Both hooks do nothing by default, so a subclass overrides only the ones it needs.
 */
package library.common.framework.ui.adapter.recyclerview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Taps on a RecyclerView's rows: {@link #onItemChildClick} for a clickable child view under the
 * tap (an id'd view with a click listener slot, e.g. a button), else {@link #onItemClick}.
 */
public class SimpleRecyclerClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector detector;

    public void onItemClick(View view, int position) {
    }

    public void onItemChildClick(View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Made lazily on the first touch because it needs the RecyclerView's context. It keeps
        // that rv, so one instance should be added to one RecyclerView only.
        if (detector == null) {
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View row = rv.findChildViewUnder(e.getX(), e.getY());
                    if (row == null) {
                        return false;
                    }
                    // Can be RecyclerView.NO_POSITION when the row no longer has an adapter
                    // position, and is passed on as is.
                    int position = rv.getChildAdapterPosition(row);
                    // Subtracts the row's left and top to get row coordinates: a tap at (120, 340)
                    // on a row at (0, 300) becomes (120, 40).
                    View child = clickableChild(row, e.getX() - row.getLeft(), e.getY() - row.getTop());
                    if (child != null) {
                        onItemChildClick(child, position);
                    } else {
                        onItemClick(row, position);
                    }
                    return true;
                }
            });
        }
        detector.onTouchEvent(e);
        // Returning false keeps events flowing to the RecyclerView and its rows; the detector only
        // watches them.
        return false;
    }

    /** The deepest clickable view inside view (not view itself) under the point (x, y in view's coordinates), or null. */
    private static View clickableChild(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Goes from the last child down, so of overlapping children the one drawn on top wins.
            // Only visible children whose half-open bounds hold the point count.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    // Searches deeper first, so a clickable view inside a clickable card is
                    // returned rather than the card. The row passed in is never returned itself,
                    // so a tap on plain row content calls onItemClick.
                    View deeper = clickableChild(child, x - child.getLeft(), y - child.getTop());
                    if (deeper != null) {
                        return deeper;
                    }
                    if (child.isClickable()) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
