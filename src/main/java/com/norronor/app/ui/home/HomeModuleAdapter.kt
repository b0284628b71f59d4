/*
 * Binds each home module to a tile whose layout root is a single TextView.
 */
package com.norronor.app.ui.home

import android.content.Context
import android.view.View
import android.widget.TextView
import com.motuofans.app.R
import com.norronor.app.api.responses.HomeModuleInfo
import library.common.framework.ui.adapter.recyclerview.BaseRecyclerAdapter

/** The home module grid: each tile its icon over its name. */
class HomeModuleAdapter(context: Context) : BaseRecyclerAdapter<HomeModuleInfo>(context) {
    override fun getLayoutId(viewType: Int) = R.layout.home_module_item

    override fun bind(itemView: View, item: HomeModuleInfo, position: Int) {
        (itemView as TextView).text = item.name
        // item.icon is a drawable resource id drawn above the text; 0 draws none. A layout root
        // that is not a TextView fails at the cast.
        itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0)
    }
}
