/*
 * Holds the search page's views for MapSearchActivity: the map_search_activity binding and the
 * results adapter, which initWidget wires together.
 */
package com.norronor.library_amap.ui.map.search

import androidx.recyclerview.widget.LinearLayoutManager
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.library_amap.R
import com.norronor.library_amap.databinding.MapSearchActivityBinding
import com.norronor.library_amap.ui.map.search.list.MapSearchListAdapter

/**
 * The search page's view: the keyword box, the history below it and the results over it.
 */
class MapSearchDelegate : NoTitleBarDelegate() {

    val viewBinding: MapSearchActivityBinding by lazy {
        // Reuses a binding already stored in viewBindingObj. Otherwise it binds the content view's
        // first child, which is the layout's root, and stores that binding for later use.
        var binding = viewBindingObj as MapSearchActivityBinding?
        if (binding == null) {
            binding = MapSearchActivityBinding.bind(content.getChildAt(0))
            viewBindingObj = binding
        }
        binding
    }

    val searchAdapter by lazy { MapSearchListAdapter(activity) }

    override fun getContentLayoutId() = R.layout.map_search_activity

    override fun initWidget() {
        viewBinding.rvSearch.layoutManager = LinearLayoutManager(activity)
        viewBinding.rvSearch.adapter = searchAdapter
    }
}
