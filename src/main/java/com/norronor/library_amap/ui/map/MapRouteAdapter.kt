/*
 * Lists the engine's planned paths. BaseGeneralMapActivity fills it after each plan and listens
 * for selections through onSelect.
 */
package com.norronor.library_amap.ui.map

import android.content.Context
import androidx.core.content.ContextCompat
import com.amap.api.navi.model.AMapNaviPath
import com.norronor.library_amap.R
import com.norronor.library_amap.databinding.MapRouteItemBinding
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/**
 * The planned routes: label, time and length; the picked one is highlighted and reported to
 * [onSelect].
 */
class MapRouteAdapter(context: Context) : CommonAdapter<AMapNaviPath>(context, R.layout.map_route_item) {
    var selectIndex = 0
        /**
         * Changed only through setSelectIndex, so every change also redraws the rows and reaches
         * onSelect.
         */
        private set
    var onSelect: ((Int) -> Unit)? = null

    fun setSelectIndex(index: Int) {
        selectIndex = index
        notifyDataSetChanged()
        // Reported even when the index is unchanged or the list is empty, which is how a new plan
        // triggers selectRoute(0).
        onSelect?.invoke(index)
    }

    override fun getViewBindClass(viewType: Int) = MapRouteItemBinding::class.java

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val path = getItem(position)
        val binding = holder.viewBinding as MapRouteItemBinding
        binding.tvRoute.text = mContext.getString(
            R.string.map_route_summary, path.labels, (path.allTime + 59) / 60, path.allLength / 1000.0
        )
        binding.tvRoute.setTextColor(
            ContextCompat.getColor(mContext, if (position == selectIndex) R.color.map_route_selected else R.color.map_route_normal)
        )
    }
}
