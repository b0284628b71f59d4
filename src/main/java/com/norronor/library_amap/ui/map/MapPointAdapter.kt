/*
 * Shows each PointBean as a row labelled by its type, with the point's title beside it.
 * BaseGeneralMapActivity swaps the rows' pois and then refreshes this adapter.
 */
package com.norronor.library_amap.ui.map

import android.content.Context
import com.norronor.library_amap.R
import com.norronor.library_amap.databinding.MapPointItemBinding
import com.norronor.library_amap.model.bean.PointBean
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/**
 * The route's points in order: start, way points, end.
 */
class MapPointAdapter(context: Context) : CommonAdapter<PointBean>(context, R.layout.map_point_item) {

    override fun getViewBindClass(viewType: Int) = MapPointItemBinding::class.java

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val binding = holder.viewBinding as MapPointItemBinding
        // Only 0 and 1 have their own labels; any other type code, not just 2, shows as a way
        // point.
        binding.tvPointType.setText(
            when (item.type) {
                0 -> R.string.map_point_start
                1 -> R.string.map_point_end
                else -> R.string.map_point_way
            }
        )
        // Placeholder rows show their hint text here, since the hint is stored as the PoiItem
        // title.
        binding.tvPointName.text = item.poi.title
    }
}
