/*
 * Stand-in for com.github.donkingliang:GroupedRecyclerViewAdapter's BaseViewHolder (JitPack only,
 * not served): a ViewHolder that finds views by id and sets texts.
 */
package com.donkingliang.groupedadapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        // This looks the view up on every call, whereas the library's holder caches each view it
        // finds by id.
        return (T) itemView.findViewById(id);
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        ((TextView) get(id)).setText(text);
        return this;
    }
}
