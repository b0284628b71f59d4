/*
 * Renders a device's dashboard card: a cover image, Wi-Fi and Bluetooth icons, a three-column grid
 * of vehicle parameters and a list of function modules. setDeviceParamDetail drives one refresh.
 * It sizes the root view, loads the cover, shows or hides the icons by capability, stores the
 * module list, fills both lists, and attaches the module click handler on the first call only.
 * That handler reads moduleList and listener when a click happens, so each later refresh changes
 * what clicks report. The two connect-state callbacks only swap icon images and leave visibility
 * to the refresh.
 */
package com.norronor.app.ui.serve.home.device.detail.widget

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.motuofans.app.R
import com.yummo.app.databinding.ServeDeviceDetailLayoutMeterBinding
import com.norronor.app.api.responses.DeviceModuleList
import com.norronor.app.api.responses.DeviceParamBody
import com.norronor.app.api.responses.DeviceParamInfo
import com.norronor.app.base.util.ImageUtils
import com.norronor.app.base.util.ResUtils
import com.norronor.app.ui.serve.home.device.detail.ServeDeviceDetailDelegate
import com.norronor.app.ui.serve.home.device.detail.inter.DeviceConnectChangeInterface
import com.norronor.app.ui.serve.home.vehicle.ServeVehicleParamAdapter

import library.common.framework.ui.activity.view.AppDelegate
import library.common.framework.ui.activity.view.ViewController
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener

/**
 * Description : 仪表盘布局组件
 */
class ServeDeviceDetailMeterView
constructor(
    appDelegate: AppDelegate,
    id: Int
) : ViewController(appDelegate, id), DeviceConnectChangeInterface {

    // Lazy, so the first access binds the adapter to meterParamList with a three-column grid; that
    // first access comes from the non-empty branch of setVehicleParams.
    val vehicleParamAdapter by lazy {
        ServeVehicleParamAdapter(activity).apply {
            viewBinding.meterParamList.run {
                layoutManager = GridLayoutManager(activity, 3)
                adapter = this@apply
            }
        }
    }

    // Because the lazy block runs once, the divider decoration is added to the list only once,
    // even across many refreshes.
    val serveDeviceFunctionAdapter by lazy {
        ServeDeviceFunctionAdapter(activity).apply {
            viewBinding.meterFunctionList.run {
                layoutManager = LinearLayoutManager(activity)
                RecyclerViewDivider.with(activity)
                    .size(ResUtils.getDimensionPixelSize(com.norronor.amap.R.dimen.dp_0_5))
                    .color(ContextCompat.getColor(activity, com.norronor.amap.R.color.c_e9e9e9))
                    .inset(ResUtils.getDimensionPixelSize(com.norronor.amap.R.dimen.dp_40), 0)
                    .hideLastDivider()
                    .build()
                    .addTo(this)
                adapter = this@apply
            }
        }
    }

    private val viewBinding by lazyViewDataBinding<ServeDeviceDetailLayoutMeterBinding>()

    // The click handler indexes this list by adapter position; it is the same list handed to
    // serveDeviceFunctionAdapter, so positions line up.
    var moduleList: List<DeviceModuleList>? = null;
    var listener: ServeDeviceDetailDelegate.onClickModuleListener? = null
    // Guards setListListener.
    private var listListenerSet = false

    override fun getView(): Int {
        return R.layout.serve_device_detail_layout_meter
    }

    // Only the image changes; whether the icon is shown at all depends on body.bluetooth in
    // setDeviceParamDetail.
    override fun setBleConnectState(isConnect: Boolean) {
        if (isConnect) {
            viewBinding.ivBleState.setImageResource(R.drawable.btn_icon_bluetooth_connected)
        } else {
            viewBinding.ivBleState.setImageResource(R.drawable.btn_icon_bluetooth_unconnect)
        }
    }

    override fun setWifiConnectState(isConnect: Boolean) {
        if (isConnect) {
            viewBinding.ivWifiState.setImageResource(R.drawable.btn_icon_wifi_connected)
        } else {
            viewBinding.ivWifiState.setImageResource(R.drawable.btn_icon_wifi_unconnect)
        }
    }

    /**
     * 设置数据
     */
    fun setDeviceParamDetail(
        body: DeviceParamBody, listener: ServeDeviceDetailDelegate.onClickModuleListener?
    ) {
        this.listener = listener
        setViewLayoutParam()
        ImageUtils.display(
            activity,
            body.cover,
            viewBinding.meterCover,
            com.norronor.amap.R.drawable.photo_default,
            com.norronor.amap.R.drawable.photo_default
        )
        // A device without Wi-Fi or Bluetooth has its icon removed from layout.
        viewBinding.ivWifiState.visibility = if (body.wifi) View.VISIBLE else View.GONE
        viewBinding.ivBleState.visibility = if (body.bluetooth) View.VISIBLE else View.GONE
        // Stored before setListListener, so any click after this refresh resolves against the new
        // modules.
        moduleList = body.moduleList
        setVehicleParams(body.params)
        setFunctionList(body.moduleList)
        setListListener()
    }

    // A null list and an empty list both hide the list; the adapter then keeps its previous data.
    private fun setFunctionList(moduleLists: List<DeviceModuleList>?) {
        moduleLists?.let {
            if (!it.isNullOrEmpty()) {
                serveDeviceFunctionAdapter.dataSource = it
                serveDeviceFunctionAdapter.notifyDataSetChanged()
                viewBinding.meterFunctionList.visibility = View.VISIBLE
            } else {
                viewBinding.meterFunctionList.visibility = View.GONE
            }
        } ?: let {
            viewBinding.meterFunctionList.visibility = View.GONE
        }
    }

    private fun setListListener() {
        // Added once: the listener reads moduleList and listener, which each call replaces.
        if (listListenerSet) return
        listListenerSet = true
        viewBinding.meterFunctionList.run {
            addOnItemTouchListener(object : SimpleRecyclerClickListener() {
                // Position indexes moduleList, and listener is read at click time, so both reflect
                // the latest refresh.
                override fun onItemClick(v: View, position: Int) {
                    super.onItemClick(v, position)
                    moduleList?.let {
                        it[position]?.let {
                            listener?.onClickModule(it.code)
                        }
                    }
                }
            })
        }
    }

    // Shows every parameter flagged top, ordered by topSort ascending; if none is flagged, shows
    // the first three. Example: five unflagged items show items 0 to 2, and two flagged items with
    // topSort 2 and 1 show in order 1, 2.
    private fun setVehicleParams(beans: List<DeviceParamInfo>?) {
        var vehicleParams = mutableListOf<DeviceParamInfo>()
        beans?.let {
            if (!beans.isNullOrEmpty()) {
                val topItem = it.filter { x -> x.top }
                if (!topItem.isNullOrEmpty()) {
                    vehicleParams.addAll(topItem)
                    // Sorting a single item changes nothing.
                    if (vehicleParams.size > 1) {
                        vehicleParams.sortBy { x -> x.topSort }
                    }

                }
                // Empty here means no item was flagged top, since beans itself was not empty.
                if (vehicleParams.size == 0) {
                    val size = beans.size
                    // With two items, size is 2 and subList(0, 2) takes both; with five, it takes
                    // the first three.
                    vehicleParams.addAll(beans.subList(0, if (size > 3) 3 else size))
                }
                vehicleParamAdapter.dataSource = vehicleParams
                vehicleParamAdapter.notifyDataSetChanged()
                viewBinding.meterParamBlock.visibility = View.VISIBLE
            } else {
                viewBinding.meterParamBlock.visibility = View.GONE
            }
        } ?: let {
            viewBinding.meterParamBlock.visibility = View.GONE
        }
    }

    // Replaces the root view's layout params on every call so it fills its parent in both
    // dimensions.
    private fun setViewLayoutParam() {
        getMView().layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            )
    }

}
