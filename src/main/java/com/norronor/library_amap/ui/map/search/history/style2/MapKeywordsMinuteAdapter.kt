/*
 * Shows each saved keyword's title in a map_keywords_item row, one row per entry.
 */
package com.norronor.library_amap.ui.map.search.history.style2

import android.content.Context
import com.norronor.library_amap.R
import com.norronor.library_amap.databinding.MapKeywordsItemBinding
import com.norronor.library_amap.model.bean.MapKeywords
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/**
 * The search history as a plain list.
 */
class MapKeywordsMinuteAdapter(context: Context) : CommonAdapter<MapKeywords>(context, R.layout.map_keywords_item) {

    /**
     * Tells CommonAdapter which binding to create, so the holder's viewBinding can be cast to
     * MapKeywordsItemBinding below.
     */
    override fun getViewBindClass(viewType: Int) = MapKeywordsItemBinding::class.java

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.viewBinding as MapKeywordsItemBinding).tvKeyword.text = getItem(position).title
    }
}
