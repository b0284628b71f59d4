/*
 * Lists signal source names in rows reusing the module item layout.
 */
package com.norronor.app.ui.serve.device.connect

import android.content.Context
import android.view.View
import android.widget.TextView
import com.motuofans.app.R
import library.common.framework.ui.adapter.recyclerview.BaseRecyclerAdapter

/** The signal sources, each a row with its name. */
class SignalSourceAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
    override fun getLayoutId(viewType: Int) = R.layout.home_module_item

    /**
     * The layout's root must be a TextView, or this cast throws.
     */
    override fun bind(itemView: View, item: String, position: Int) {
        (itemView as TextView).text = item
    }
}
