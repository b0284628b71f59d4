/*
 * Shows the saved keywords as one grouped section. The header carries the history title and a
 * delete control that only calls back, and each child shows a keyword's title. setKeywordList
 * replaces the whole list.
 */
package com.norronor.library_amap.ui.map.search.history.style1

import android.content.Context
import android.view.View
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.norronor.library_amap.R
import com.norronor.library_amap.model.bean.MapKeywords

/**
 * The search history as one group under a "history" header, whose delete control calls [onDelete].
 */
class MapKeywordsAdapter(context: Context, private val onDelete: () -> Unit) : GroupedRecyclerViewAdapter(context) {
    private var keywordList: List<MapKeywords> = emptyList()

    /**
     * Does not notify the view, so the caller must refresh after setting the list.
     */
    fun setKeywordList(list: List<MapKeywords>) {
        keywordList = list
    }

    /**
     * An empty list gives no group, so the header and its delete control are not shown.
     */
    override fun getGroupCount() = if (keywordList.isEmpty()) 0 else 1

    override fun getChildrenCount(groupPosition: Int) = keywordList.size

    override fun hasHeader(groupPosition: Int) = true

    override fun hasFooter(groupPosition: Int) = false

    override fun getHeaderLayout(viewType: Int) = R.layout.map_keywords_header

    /**
     * Never inflated, because hasFooter is false.
     */
    override fun getFooterLayout(viewType: Int) = 0

    override fun getChildLayout(viewType: Int) = R.layout.map_keywords_item

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        holder.setText(R.id.tvHeader, mContext.getString(R.string.map_keywords_history))
        // This only forwards the tap; the deleting itself is left to onDelete.
        holder.get<View>(R.id.tvDelete).setOnClickListener { onDelete() }
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {}

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        holder.setText(R.id.tvKeyword, keywordList[childPosition].title)
    }
}
