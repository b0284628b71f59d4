/*
 * Lets the user choose and order exactly three pinned ("top") parameters for one vehicle, then
 * saves that choice. query loads the parameters for vehicleId and dataGroupCode, and the observer
 * fills allParams. It then builds addedParam from the items already flagged top, or pins the first
 * ones when none are. Each list sits in a draggable RecyclerView. Tapping an item in the full list
 * pins it, and tapping an item in the pinned list unpins it. Both lists hold the same
 * DeviceParamInfo objects, so changing top or topSort on one object shows in both adapters.
 * Confirm sends code/topSort pairs, and a successful save closes the dialog.
 */
package com.norronor.app.ui.serve.home.vehicle.param

import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import com.norronor.app.api.responses.DeviceParamInfo
import com.norronor.app.api.responses.DeviceTopParamRequest
import com.norronor.app.api.responses.TopParamInfo
import com.norronor.app.base.api.responses.IdNameBean
import com.norronor.app.base.framework.BaseDialog
import com.norronor.app.model.DeviceModel
import com.norronor.library_amap.utils.DragCallBack
import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.widget.ToastHelper
import java.util.Collections

class ParamListDialog : BaseDialog<ParamListDelegate>() {

    var checkListener: ((IdNameBean) -> Unit)? = null
    private val deviceModel: DeviceModel by lazy {
        ViewModelProviders.of(this, DeviceModel::class.java)
    }
    var vehicleId: String = ""
    var dataGroupCode: String? = ""

    /**
     * Pinned subset in display order. Its elements are the same objects held in allParams, and
     * each topSort matches the element's index once the user edits the list.
     */
    val addedParam = mutableListOf<DeviceParamInfo>()
    val allParams = mutableListOf<DeviceParamInfo>()

    private fun observeLiveData() {
        observe(deviceModel.deviceParamListLiveData) { result ->
            viewDelegate.hideLoadView()
            if (!result.isSuccess) return@observe
            val data = result.data ?: return@observe
            allParams.addAll(data)
            viewDelegate.paramAllAdapter.setData(allParams)

            val addedList = allParams.filter { it.top }

            if (addedList.isNotEmpty()) {
                addedParam.addAll(addedList)
                // Server-pinned items are shown in their saved topSort order, whatever their
                // position in allParams.
                addedParam.sortBy { it.topSort }
            } else {
                // The first min(size, 3) items are pinned by default. For example, 5 params give
                // indices 0 to 2, while 2 params give both; with 2, confirm still shows the "less"
                // tip until a third is added.
                val subList = allParams.subList(0, if (allParams.size > 3) 3 else allParams.size)
                subList.forEach {
                    it.top = true
                    // Default pins take the server sort value as their topSort rather than their
                    // index. Dragging or unpinning renumbers them later.
                    it.topSort = it.sort
                }
                addedParam.addAll(subList)
            }

            viewDelegate.paramAddedAdapter.setData(addedParam)
        }
        observe(deviceModel.deviceParamTopUpdateLiveData) { result ->
            if (result.isSuccess)
                // The dialog closes only after the server accepts the update. On failure it stays
                // open with the edits intact.
                dismissAllowingStateLoss()
            else
                ToastHelper.showToast(activity, result.msg)
        }

    }

    private fun query() {
        viewDelegate.showLoadView()
        deviceModel.deviceParamList(vehicleId, dataGroupCode)
    }

    private fun setListener() {
        viewDelegate.setOnClickListener({
            // Saving needs exactly three pins. Fewer shows the "less" tip, and pinning a fourth is
            // blocked elsewhere.
            if (addedParam.size == 3) {
                update()
            } else {
                ToastHelper.showToast(activity, getString(com.motuofans.app.R.string.serve_vehicle_param_less_tips))
            }
        }, com.motuofans.app.R.id.tvConfirm)
        viewDelegate.setOnClickListener({
            dismissAllowingStateLoss()
        }, com.norronor.amap.R.id.tvCancel)
    }

    private fun setParamAddedDragTouchListener() {
        val callBack = DragCallBack(-1)
        val itemTouchHelper = ItemTouchHelper(callBack)
        itemTouchHelper.attachToRecyclerView(viewDelegate.rvParamAdded)
        // The adjacent swaps move one item and shift the rest. For example, from 0 to 2 swaps
        // (0,1) then (1,2), so A,B,C becomes B,C,A.
        callBack.setCheckListener { from_position: Int, to_position: Int ->
            if (from_position < to_position) {
                for (i in from_position until to_position) {
                    Collections.swap(addedParam, i, i + 1)
                }
            } else {
                for (i in from_position downTo to_position + 1) {
                    Collections.swap(addedParam, i, i - 1)
                }
            }
            addedParam.forEach {
                // topSort is renumbered to each item's new index, so the order sent by update
                // follows what is shown on screen.
                it.topSort = addedParam.indexOf(it)
            }
            viewDelegate.paramAddedAdapter.notifyItemMoved(from_position, to_position)
        }
        viewDelegate.paramAddedAdapter.setOnItemClickListener(object : DragParamAddedAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The matching entry in allParams is found by name, and only the first match is
                // cleared.
                val allParamList = allParams.filter { it.name == addedParam[position].name }
                if (allParamList.isNotEmpty()) {
                    allParamList[0].top = false
                    viewDelegate.paramAllAdapter.notifyItemChanged(allParams.indexOf(allParamList[0]))
                }
                addedParam.removeAt(position)
                // After a removal the remaining pins are renumbered so topSort stays 0..n-1. For
                // example, removing index 0 of A,B,C gives B=0 and C=1.
                addedParam.forEachIndexed { i, p -> p.topSort = i }
                viewDelegate.paramAddedAdapter.notifyDataSetChanged()
            }

            override fun onItemLongClick(holder: DragParamAddedAdapter.ViewHolder) {
            }

        })
    }

    private fun setParamAllDragTouchListener() {
        val callBack = DragCallBack(-1)
        val itemTouchHelper = ItemTouchHelper(callBack)
        itemTouchHelper.attachToRecyclerView(viewDelegate.rvParamAll)
        callBack.setCheckListener { from_position: Int, to_position: Int ->
            if (from_position < to_position) {
                for (i in from_position until to_position) {
                    Collections.swap(allParams, i, i + 1)
                }
            } else {
                for (i in from_position downTo to_position + 1) {
                    Collections.swap(allParams, i, i - 1)
                }
            }
            // Reordering the full list changes only display order. Pin state and topSort are left
            // unchanged.
            viewDelegate.paramAllAdapter.notifyItemMoved(from_position, to_position)
        }
        viewDelegate.paramAllAdapter.setOnItemClickListener(object : DragParamAllAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // At most three may be pinned. A new pin goes to the end, with topSort equal to
                // the current count; one already pinned stays as it is.
                if (allParams[position] in addedParam) return
                if (addedParam.size < 3) {
                    val paramInfo = allParams[position]
                    paramInfo.topSort = addedParam.size
                    addedParam.add(paramInfo)
                    viewDelegate.paramAddedAdapter.notifyDataSetChanged()
                    // The row is redrawn after top is set, so the full-list adapter can show its
                    // pinned state.
                    paramInfo.top = true
                    viewDelegate.paramAllAdapter.notifyItemChanged(position)
                } else {
                    ToastHelper.showToast(activity, getString(com.motuofans.app.R.string.serve_vehicle_param_more_tips))
                }
            }

            override fun onItemLongClick(holder: DragParamAllAdapter.ViewHolder) {
            }

        })
    }

    private fun update() {
        // Only code and topSort are sent, in current list order, for exactly the three pinned
        // items.
        val dataList = addedParam.map {
            TopParamInfo(it.code, it.topSort)
        }
        deviceModel.deviceTopParamUpdate(DeviceTopParamRequest(dataList))
    }

    override fun getDelegateClass(): Class<ParamListDelegate> = ParamListDelegate::class.java

    override fun isNeedAnim(): Boolean = true

    override fun onCreate() {
        super.onCreate()
        // Unlike the vehicle dialog, this one also fills the full height.
        setPercent(1f, 1f, Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        viewDelegate?.setOnClickListener({
            dismiss()
        }, com.norronor.amap.R.id.tvCancel)
        setListener()
        setParamAddedDragTouchListener()
        setParamAllDragTouchListener()

        observeLiveData()
        query()
    }

    companion object {

        /**
         * vehicleId and dataGroupCode are set before show, so they are ready when onCreate calls
         * query.
         */
        fun show(activity: FragmentActivity, vehicleId: String, dataGroupCode: String? = null): ParamListDialog {
            val dialog = ParamListDialog()
            dialog.vehicleId = vehicleId
            dialog.dataGroupCode = dataGroupCode
            dialog.show(activity.supportFragmentManager, "ParamListDialog")
            return dialog
        }
    }
}
