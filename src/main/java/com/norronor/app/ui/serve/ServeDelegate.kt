/*
 * Holds the serve screen's views and the small helpers its owner calls to fill them. It binds the
 * layout once, wires each list to its grid the first time its adapter is read, and turns plain
 * values into view state. Data flows one way, from the caller's setters into the views; only
 * vehicleBannerList keeps a copy, which setVehicleBannerIndex reads for the total count. The
 * banner facade follows the host fragment's lifecycle, while the map licence and the Wi-Fi and BLE
 * settings go straight to their singletons. Location and Bluetooth permissions are worked out for
 * the running Android release.
 */
package com.norronor.app.ui.serve

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.motuofans.app.R
import com.norronor.app.api.responses.DeviceDashboard
import com.norronor.app.api.responses.HomeModuleInfo
import com.norronor.app.api.responses.VehicleRecord
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.bean.DeviceWifiConfig
import com.norronor.app.model.bean.VehicleBannerBean
import com.norronor.app.model.enums.DeviceModuleEnum
import com.norronor.app.ui.SplashActivity
import com.norronor.app.ui.home.HomeModuleAdapter
import com.norronor.app.ui.serve.home.vehicle.ServeVehicleParamAdapter
import com.norronor.app.ui.serve.home.vehicle.banner.VehicleBannerAdapter
import com.norronor.app.ui.serve.home.vehicle.banner.VehicleBannerFacade
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.service.MapService
import com.yummo.app.databinding.ServeFragmentBinding

/**
 * The single-page serve screen (ServeFragment): the user's vehicles as a banner with their links,
 * the pinned parameters, the module grid and the vehicle's map.
 */
class ServeDelegate : NoTitleBarDelegate() {
    override fun getContentLayoutId(): Int = R.layout.serve_fragment

    /**
     * Bound on first use and cached by lazy, so every later read shares one binding.
     */
    val viewBinding: ServeFragmentBinding by lazy { bindingView<ServeFragmentBinding>() }

    /**
     * A new Intent on every read. The icon and name extras come from the amap module's resources,
     * not the app's, and SplashActivity is passed by its fully qualified class name.
     */
    val communicationIntent: Intent
        get() = Intent(activity, CommunicationService::class.java).apply {
            putExtra("AppIcon", com.norronor.amap.R.mipmap.ic_launcher)
            putExtra("AppName", getString(com.norronor.amap.R.string.app_name))
            putExtra("ActivityName", SplashActivity::class.java.name)
        }

    val locationPermission = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")

    /**
     * Rebuilt on each read. On API 31 (S) and up it holds four entries: the two location ones plus
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Below that it holds three: the two location ones plus
     * BLUETOOTH.
     */
    val blePermission: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) locationPermission + arrayOf("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        else locationPermission + "android.permission.BLUETOOTH"

    /**
     * Below S this is true with no check at all. From S on, only BLUETOOTH_CONNECT is checked, not
     * BLUETOOTH_SCAN.
     */
    fun checkBluetoothPermission(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
            || ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED

    /**
     * One entry per DeviceModuleEnum constant, in declaration order. The labels are resolved once
     * on first access and are not re-read afterwards.
     */
    val deviceModuleArrays: List<HomeModuleInfo> by lazy {
        DeviceModuleEnum.values().map { HomeModuleInfo(it.state, getString(it.descRes), it.icon) }
    }

    /**
     * Reading the adapter the first time also gives moduleList a 4-column grid, so the first read
     * is what wires the list.
     */
    val serveModuleAdapter by lazy {
        HomeModuleAdapter(activity).also {
            viewBinding.moduleList.layoutManager = GridLayoutManager(activity, 4)
            viewBinding.moduleList.adapter = it
        }
    }

    /**
     * Same pattern as the module list, but rvParam gets 3 columns.
     */
    val vehicleParamAdapter by lazy {
        ServeVehicleParamAdapter(activity).also {
            viewBinding.rvParam.layoutManager = GridLayoutManager(activity, 3)
            viewBinding.rvParam.adapter = it
        }
    }

    /**
     * getFragment must return a host fragment, otherwise the !! throws. The facade is added as an
     * observer of that fragment's lifecycle.
     */
    val vehicleBannerFacade by lazy {
        VehicleBannerFacade(viewBinding.vehicleBanner, VehicleBannerAdapter(activity))
            .also { getFragment<Fragment>()!!.lifecycle.addObserver(it) }
    }

    /** The banner's vehicles; each shows by its brand and is linked by its equipment code. */
    var vehicleBannerList: List<VehicleRecord>? = null
        set(value) {
            field = value
            // A null list passes null through to the facade. Each record keeps its order, and a
            // null equipmentCode becomes an empty string.
            vehicleBannerFacade.setVehicleBannerList(value?.map {
                VehicleBannerBean(it.id, it.vehicleBrand, it.picture, it.equipmentCode ?: "", it.dataGroupCode)
            })
        }

    fun setVehicleBannerIndex(position: Int) {
        // The shown index is 1-based while position is 0-based: position 2 of 5 vehicles reads
        // "3/5". When no list is set, the total falls back to 0.
        viewBinding.tvVehicleIndex.text = "${position + 1}/${vehicleBannerList?.size ?: 0}"
    }

    fun setVehicleName(name: String?) {
        viewBinding.tvVehicleName.text = name
    }

    fun setVehicleBannerVisible(visible: Boolean) {
        // The vehicle block and the no-vehicle view are always opposite, so exactly one of them
        // shows.
        viewBinding.llVehicle.visibility = if (visible) View.VISIBLE else View.GONE
        viewBinding.noVehicle.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /** The vehicle's address, and the map centred on it when its position is known. */
    fun setDeviceDashBoard(dashboard: DeviceDashboard?) {
        // A null dashboard or address clears the text.
        viewBinding.tvAddress.text = dashboard?.address
        // The map moves, at zoom 15, only when both coordinates are present; otherwise it stays
        // where it was.
        if (dashboard?.latitude != null && dashboard.longitude != null) {
            viewBinding.mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(dashboard.latitude, dashboard.longitude), 15f))
        }
    }

    fun setWifiConnectState(connected: Boolean) {
        viewBinding.ivWifiState.setImageResource(if (connected) R.drawable.btn_icon_wifi_connected else R.drawable.btn_icon_wifi_unconnect)
    }

    fun setBleConnectState(connected: Boolean) {
        viewBinding.ivBluetoothState.setImageResource(if (connected) R.drawable.btn_icon_bluetooth_connected else R.drawable.btn_icon_bluetooth_unconnect)
    }

    fun setMapLicenseConfig(deviceCode: String) {
        // The phone number is read from LocalStorage under "key_phone", and an empty string is
        // sent when none is stored.
        MapService.INSTANCE.register(deviceCode, LocalStorage.getString("key_phone") ?: "")
    }

    fun saveDeviceWifiConfig(config: DeviceWifiConfig) {
        // Stored through the shared DeviceSharedPreferenceManager instance, so other screens read
        // the same config.
        DeviceSharedPreferenceManager.getInstance().putDeviceWifiConfig(config)
    }

    fun saveDeviceBleConfig(config: DeviceBleConfig) {
        DeviceSharedPreferenceManager.getInstance().putDeviceBleConfig(config)
    }

    fun setUnReadMessageCount(count: Int) {
        // A count of 120 shows "99+" and a count of 7 shows "7". Zero or less sets the text but
        // hides the badge.
        viewBinding.tvMessageCount.text = if (count > 99) "99+" else "$count"
        viewBinding.tvMessageCount.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
