/*
 * Provides the pinned-parameter dialog's two lists and their adapters from one view binding. On
 * first read, each adapter is created, given a vertical LinearLayoutManager and attached to its
 * RecyclerView. Callers must read paramAddedAdapter and paramAllAdapter before either list can
 * show data.
 */
package com.norronor.app.ui.serve.home.vehicle.param

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.yummo.app.databinding.ParamListDialogBinding

/**
 * The pinned-parameter dialog's view: the pinned list above the full list.
 */
class ParamListDelegate : NoTitleBarDelegate() {

    val viewBinding by lazy { get<ParamListDialogBinding>() }

    val rvParamAdded: RecyclerView get() = viewBinding.rvParamAdded

    val rvParamAll: RecyclerView get() = viewBinding.rvParamAll

    val paramAddedAdapter by lazy {
        DragParamAddedAdapter().also {
            rvParamAdded.layoutManager = LinearLayoutManager(activity)
            rvParamAdded.adapter = it
        }
    }

    val paramAllAdapter by lazy {
        DragParamAllAdapter().also {
            rvParamAll.layoutManager = LinearLayoutManager(activity)
            rvParamAll.adapter = it
        }
    }

    override fun getContentLayoutId(): Int = R.layout.param_list_dialog
}
