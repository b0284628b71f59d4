/*
 * Swaps a content view with an empty-state view in the same parent, and reports the status bar
 * height. showEmpty creates the empty view on first use and inserts it right after the content
 * with the same layout params, then hides the content. hideLoad reverses the visibility and keeps
 * the empty view for reuse.
 */
package com.norronor.app.base.framework.load;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Layout helper of a delegate's content view.
 */
public class BaseLoadHelper {
    private final View view;
    private final Activity activity;
    private View emptyView;

    public BaseLoadHelper(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name, and returns 0 when it is
        // not found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The view shown in place of the content when there is nothing to show.
     */
    public View emptyView(String emptyText, int emptyImageResId, String btnText, int btnRoundResId, View.OnClickListener listener) {
        TextView text = new TextView(activity);
        text.setText(emptyText);
        return text;
    }

    /** Puts the empty view in the content view's place (its parent keeps both). */
    public void showEmpty() {
        if (emptyView == null) {
            // Built once with no text, so later calls only change visibility.
            emptyView = emptyView(null, 0, null, 0, null);
            ViewGroup parent = (ViewGroup) view.getParent();
            // Placing it right after the content with the content's layout params puts it in the
            // same slot. The content must already be attached to a ViewGroup.
            parent.addView(emptyView, parent.indexOfChild(view) + 1, view.getLayoutParams());
        }
        view.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideLoad() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
    }
}
