/*
 * Drives the vehicle service screen through a view binding that is fetched lazily and reused,
 * filling a vehicle banner, a parameter grid, a module list and a linked-device grid. Each adapter
 * is lazy: the first read installs its layout manager and attaches it to its RecyclerView, so the
 * setter methods the screen calls also do the setup. hasVehicle switches the module list between a
 * horizontal row and a four-column grid. vehicleList is kept by setVehicleBannerList and read by
 * setVehicleBannerIndex to choose the last-position arrow.
 */
package com.norronor.app.ui.serve.home.vehicle

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.motuofans.app.R
import com.yummo.app.databinding.ServeVehicleFragmentBinding
import com.norronor.app.api.responses.DeviceDashboard
import com.norronor.app.api.responses.DeviceModuleList
import com.norronor.app.api.responses.HomeModuleInfo
import com.norronor.app.api.responses.ProductDevice
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.base.util.ResUtils
import com.norronor.app.model.bean.VehicleBannerBean
import com.norronor.app.model.enums.DeviceModuleEnum
import com.norronor.app.ui.serve.home.vehicle.banner.VehicleBannerAdapter
import com.norronor.app.ui.serve.home.vehicle.banner.VehicleBannerFacade
import com.norronor.app.util.ScrollGridLayoutManager
import com.norronor.library_amap.service.MapService

class ServeVehicleDelegate : NoTitleBarDelegate() {
    override fun getContentLayoutId(): Int {
        return R.layout.serve_vehicle_fragment
    }

    /**
     * @desc:车辆信息Banner适配器
     */
    val vehicleBannerFacade by lazy {
        // The facade is added as a lifecycle observer of the ServeVehicleFragment, and the !!
        // throws if getFragment returns null on first access.
        VehicleBannerFacade(
            viewBinding.vehicleCard.vehicleBanner,
            VehicleBannerAdapter(activity)
        ).also { (getFragment<ServeVehicleFragment>()!!).lifecycle.addObserver(it) }
    }

    // Reuses the cached binding, otherwise binds the inflated content view once
    val viewBinding: ServeVehicleFragmentBinding by lazy {
        (viewBindingObj as ServeVehicleFragmentBinding?)
            ?: (ServeVehicleFragmentBinding::class.java
                .getMethod("bind", View::class.java)
                .invoke(null, content.getChildAt(0)) as ServeVehicleFragmentBinding)
                .also { viewBindingObj = it }
    }

    /**
     * Stays null until setVehicleBannerList is called, and setVehicleBannerIndex then treats its
     * size as 0.
     */
    private var vehicleList: List<DeviceDashboard>? = null

    val deviceModuleArrays by lazy {
        ArrayList<HomeModuleInfo>().apply {
            // Enum entries named in the when are skipped. The rest become HomeModuleInfo in
            // declaration order, with labels resolved through getString on first access.
            DeviceModuleEnum.values().forEach {
                when (it) {
                    DeviceModuleEnum.DeviceCheck,
                    DeviceModuleEnum.Dvr,
                    DeviceModuleEnum.FaultSearch,
                    DeviceModuleEnum.BluetoothHeadset,
                    DeviceModuleEnum.HotHandle,
                    DeviceModuleEnum.Damping,
                    DeviceModuleEnum.LightControl,
                    DeviceModuleEnum.FirmwareUpdate,
                    DeviceModuleEnum.Windshield -> return@forEach
                    else -> Unit
                }
                add(HomeModuleInfo(it.state, getString(it.descRes), it.icon))
            }
        }
    }

    var hasVehicle = false
        set(value) {
            // The layout manager is replaced only on a real change, so setting the same value
            // twice keeps the current one. Because the setter reads viewBinding, the binding is
            // created if it does not exist yet.
            if (value != field) {
                viewBinding.rvVehicleModule.layoutManager =
                    if (value) LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                    else GridLayoutManager(activity, 4)
            }
            field = value
        }

    /**
     * 服务界面模块
     */
    val serveModuleAdapter by lazy {
        ServeVehicleModuleAdapter(activity)
            .also {
                // The starting layout depends on hasVehicle at the moment the adapter is first
                // read, and the setter keeps it in step after that.
                viewBinding.rvVehicleModule.layoutManager =
                    if (hasVehicle) LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                    else GridLayoutManager(activity, 4)
                viewBinding.rvVehicleModule.adapter = it
                // The indicator is attached after the adapter and layout manager are in place on
                // the RecyclerView.
                viewBinding.moduleIndicator.attachToRecyclerView(viewBinding.rvVehicleModule)
            }
    }

    /**
     * 车辆关联设备 适配器
     */
    val serveVehicleToDeviceAdapter by lazy {
        ServeVehicleToDeviceAdapter(activity).apply {
            // The linked devices use two columns, with the canVerticalScroll flag of
            // ScrollGridLayoutManager cleared.
            viewBinding.rvVehicleDevice.layoutManager = ScrollGridLayoutManager(activity, 2)
                .also {
                    it.canVerticalScroll = false
                }
            viewBinding
                .rvVehicleDevice
                .adapter = this

            // Adds dp_12 pixels of empty space between the device cells and draws no line.
            RecyclerViewDivider.with(activity)
                .apply {
                    size(ResUtils.getDimensionPixelSize(com.norronor.amap.R.dimen.dp_12))
                    asSpace()
                }
                .build()
                .addTo(viewBinding.rvVehicleDevice)
        }
    }

    /**
     * 车辆运行参数信息
     */
    val vehicleParamAdapter by lazy {
        ServeVehicleParamAdapter(activity).also {
            viewBinding.vehicleCard.rvParam.layoutManager = GridLayoutManager(activity, 3)
            viewBinding.vehicleCard.rvParam.adapter = it
        }
    }

    /**
     * @desc:车辆设备信息
     */
    fun setVehicleToDeviceList(list: List<ProductDevice>?) {
        serveVehicleToDeviceAdapter.apply {
            // Replaces the whole data set and redraws every item; a null list is passed through to
            // setDataSource unchanged.
            setDataSource(list)
            notifyDataSetChanged()
        }
    }

    fun setVehicleName(description: String?) {
        viewBinding.vehicleCard.tvVehicleName.requestFocus()
        viewBinding.vehicleCard.tvVehicleName.text = description
    }

    fun setVehicleBannerIndex(position: Int) {
        // The counter uses the facade's total while the last-arrow check uses vehicleList. For
        // example, position 0 of 3 shows "1/3" and the first-arrow image, and position 2 shows the
        // last-arrow image.
        viewBinding.vehicleCard.tvVehicleIndex.text = "${position + 1}/${vehicleBannerFacade.totalCount()}"
        viewBinding.vehicleCard.ivPreVehicle.setImageResource(
            if (position == 0) R.drawable.serve_vehicle_pre_arrow_first
            else R.drawable.serve_vehicle_pre_arrow
        )
        viewBinding.vehicleCard.ivNextVehicle.setImageResource(
            if (position == (vehicleList?.size ?: 0) - 1) R.drawable.serve_vehicle_next_arrow_last
            else R.drawable.serve_vehicle_next_arrow
        )
    }

    fun setVehicleBannerVisible(visibility: Boolean) {
        // The empty-state card and the vehicle card are always set to opposite visibility.
        viewBinding.noVehicle.rootView.visibility = if (visibility) View.GONE else View.VISIBLE
        viewBinding.vehicleCard.rootView.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setDeviceParamVisible(visibility: Boolean) {
        viewBinding.vehicleCard.llParam.visibility = if (visibility) View.VISIBLE else View.GONE
        (viewBinding.llModule.layoutParams as LinearLayout.LayoutParams).apply {
            // The module section gets a top margin only while the parameter row is shown, and 0
            // otherwise.
            topMargin = if (visibility) ResUtils.getDimensionPixelSize(com.norronor.amap.R.dimen.dp_12) else 0
        }
    }

    fun setMirrorProjectionState(visibility: Boolean) {
        viewBinding.llMirror.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setVehicleBannerList(vehicleList: List<DeviceDashboard>?) {
        // Stored before the facade is updated, so index updates made afterwards see the new size.
        this.vehicleList = vehicleList
        // Each DeviceDashboard is reduced to the five banner fields, and a null list reaches the
        // facade as null.
        vehicleBannerFacade.setVehicleBannerList(vehicleList?.map {
            VehicleBannerBean(
                it.id,
                it.name,
                it.picture,
                it.deviceCode,
                it.dataGroupCode
            )
        })
    }

    /**
     * @desc: 车辆针对设备的模块信息
     */
    fun setVehicleToModuleList(list: List<DeviceModuleList>?) =
        serveModuleAdapter.also {
            // list?.isEmpty() != false is true for both null and empty lists, so [] and null hide
            // the section and one item shows it.
            viewBinding.llModule.visibility =
                if (list?.isEmpty() != false) View.GONE else View.VISIBLE
            it.setDataSource(list)
            it.notifyDataSetChanged()
        }

    fun setMapLicenseConfig(deviceCode: String) {
        // Registers the device code with the phone number stored under "key_phone", or with an
        // empty string if none is stored.
        MapService.INSTANCE.register(deviceCode, LocalStorage.getString("key_phone") ?: "")
    }
}
