package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands in for fondesa's RecyclerViewDivider 2.x (com.github.fondesa:recycler-view-divider, on
 * JCenter, not served): only the builder calls the app makes. The divider is a transparent gap of
 * the given size after each item (below it, or beside it in a horizontal list).
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int size;
    private final boolean hideLastDivider;

    private RecyclerViewDivider(int size, boolean hideLastDivider) {
        this.size = size;
        this.hideLastDivider = hideLastDivider;
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public void addTo(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hideLastDivider && position == state.getItemCount() - 1) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        boolean horizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.right = size;
        } else {
            outRect.bottom = size;
        }
    }

    public static class Builder {
        private int size = 1;
        private boolean hideLastDivider;

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder hideLastDivider() {
            hideLastDivider = true;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(size, hideLastDivider);
        }
    }
}
