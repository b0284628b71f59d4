/*
 * Gives each group a card inflated from home_molvchina_item; BaseRecyclerAdapter calls bind once
 * per row.
 */
package com.norronor.app.ui.home

import android.content.Context
import android.view.View
import com.motuofans.app.R
import com.norronor.app.api.responses.HomeGroups
import library.common.framework.ui.adapter.recyclerview.BaseRecyclerAdapter

/** The groups of 摩旅中国: a card each. */
class MoLvChinaAdapter(context: Context) : BaseRecyclerAdapter<HomeGroups>(context) {
    override fun getLayoutId(viewType: Int) = R.layout.home_molvchina_item

    override fun bind(itemView: View, item: HomeGroups, position: Int) {}
}
