/*
 * Stand-in for com.github.donkingliang:GroupedRecyclerViewAdapter's GroupedGridLayoutManager
 * (JitPack only, not served): a grid whose headers and footers take a whole row.
 */
package com.donkingliang.groupedadapter.layoutmanger;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

public class GroupedGridLayoutManager extends GridLayoutManager {
    public GroupedGridLayoutManager(Context context, int spanCount, GroupedRecyclerViewAdapter adapter) {
        super(context, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A child always takes one span here, whereas the library asks a getChildSpanSize
                // method that a subclass can override.
                return adapter.getItemViewType(position) == GroupedRecyclerViewAdapter.TYPE_CHILD ? 1 : spanCount;
            }
        });
    }
}
