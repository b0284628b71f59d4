/*
 * Wraps an inflated view binding as a RecyclerView row and sends taps on chosen child views to the
 * child-click listener of the list's CommonAdapter. The adapter and its listener are looked up
 * only when a tap happens, so the listener may be set after addOnClickListener has run.
 */
package library.common.framework.ui.adapter.recyclerview;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * A row holding the view binding its adapter inflated.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final ViewBinding viewBinding;

    public ViewHolder(ViewBinding viewBinding) {
        super(viewBinding.getRoot());
        this.viewBinding = viewBinding;
    }

    public ViewBinding getViewBinding() {
        return viewBinding;
    }

    /** A tap on the row's view with this id goes to its adapter's child-click listener. */
    public ViewHolder addOnClickListener(int id) {
        itemView.findViewById(id).setOnClickListener(v -> {
            // The adapter is reached through the row's parent RecyclerView, and the cast expects
            // that adapter to be a CommonAdapter. Returning this lets several ids be chained in
            // one statement.
            CommonAdapter<?> adapter = (CommonAdapter<?>) ((RecyclerView) itemView.getParent()).getAdapter();
            if (adapter != null && adapter.onItemChildClickListener != null) {
                adapter.onItemChildClickListener.onItemChildClick(v, getAdapterPosition());
            }
        });
        return this;
    }
}
