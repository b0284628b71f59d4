/*
 * Runs the detail screen for one device. On start it reads the title, the type code and the
 * dashboard type from the launching Intent, then restores the saved map zoom choice. Callers push
 * server data into it: a cover image, vehicle parameters for a three-column grid and a function
 * list. Both lists are created lazily and attach to their RecyclerViews on first use. Other
 * helpers build service Intents, choose Bluetooth permissions by API level and persist the last
 * connected device and its config. Every view access goes through viewBinding, which binds the
 * first child of content, so the content layout must be inflated before any of these methods run.
 */
package com.norronor.app.ui.serve.home.device.detail.jianc

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.motuofans.app.R
import com.yummo.app.databinding.ServeJiancDeviceDetailActivityBinding
import com.norronor.app.api.responses.DeviceModuleList
import com.norronor.app.api.responses.DeviceParamBody
import com.norronor.app.api.responses.DeviceParamInfo
import com.norronor.app.base.framework.CommonTitleBarDelegate
import com.norronor.app.base.util.ImageUtils
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.base.util.ResUtils
import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.enums.DeviceTypeCodeEnum
import com.norronor.app.ui.SplashActivity
import com.norronor.app.ui.serve.home.device.detail.widget.ServeDeviceFunctionAdapter
import com.norronor.app.ui.serve.home.vehicle.ServeVehicleParamAdapter
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.common.DeviceConfig
import com.norronor.common.ParamSettings
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.jianc.service.JiancCommunicationService
import com.norronor.library_amap.service.MapService
import com.norronor.util.YMSharedPreferenceManager

/**
 * 设备详情页面
 */
class JianChuangDeviceDetailDelegate : CommonTitleBarDelegate() {
    val TAG = "JianChuangDeviceDetailDelegate"

    /**
     * The setter redraws the Bluetooth icon on every assignment, even when the value does not
     * change.
     */
    var deviceBleConnectState = false
        set(value) {
            field = value
            setBleConnectState(field)
        }

    // 界面可变控件集合
    val viewBinding by lazy {
        // Reuses viewBindingObj when it is already set; otherwise it calls the generated static
        // bind(View) method by reflection on content's first child. It stores the result back in
        // viewBindingObj so later lookups reuse the same binding.
        viewBindingObj as ServeJiancDeviceDetailActivityBinding?
            ?: (ServeJiancDeviceDetailActivityBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, content.getChildAt(0)) as ServeJiancDeviceDetailActivityBinding)
            .apply {
                viewBindingObj = this
            }
    }

    // 设备车况适配器
    val vehicleParamAdapter by lazy {
        // The first access also installs the layout manager and the adapter on jiancParamList, so
        // the first setVehicleParams call is what wires up the grid.
        ServeVehicleParamAdapter(activity).apply {
            viewBinding.jiancParamList.layoutManager = GridLayoutManager(activity, 3)
            viewBinding.jiancParamList.adapter = this
        }
    }

    // 功能适配器
    val serveDeviceFunctionAdapter by lazy {
        ServeDeviceFunctionAdapter(activity).apply {
            viewBinding.serveDeviceFunctionList.layoutManager = LinearLayoutManager(activity)
            // The divider is 0.5dp thick and inset 40dp on the start side. The last row gets no
            // divider.
            RecyclerViewDivider.with(activity).apply {
                size(ResUtils.getDimensionPixelSize(com.norronor.amap.R.dimen.dp_0_5))
                color(ContextCompat.getColor(activity, com.norronor.amap.R.color.c_e9e9e9))
                inset(ResUtils.getDimensionPixelSize(com.norronor.amap.R.dimen.dp_40), 0)
                hideLastDivider()
            }.build().addTo(viewBinding.serveDeviceFunctionList)

            viewBinding.serveDeviceFunctionList.adapter = this
        }
    }

    override fun getContentLayoutId() = R.layout.serve_jianc_device_detail_activity

    override fun initWidget(intent: Intent) {
        super.initWidget(intent)

        // A missing "typeCode" extra becomes an empty string before the setting-support check.
        setTitle(intent.getStringExtra("name"))
        //设置更多参数弹出按钮
        setRightButtonVisible(intent.getStringExtra("typeCode") ?: "",
            intent.getSerializableExtra("type") as DashBoardTypeEnum)
        // Defaults to false, the 17f zoom. The value read here is written back to the same key by
        // setMapZoomSwitch.
        setMapZoomSwitch(LocalStorage.getBoolean("key_jianc_map_zoom", false))
    }

    /**
     * 设置蓝牙连接状态
     */
    private fun setBleConnectState(connectState: Boolean) {
        if (connectState) {
            viewBinding.ivBleState.setImageResource(R.drawable.btn_icon_bluetooth_connected)
        } else {
            viewBinding.ivBleState.setImageResource(R.drawable.btn_icon_bluetooth_unconnect)
        }
    }

    /**
     * 设置是否显示右侧按钮
     */
    private fun setRightButtonVisible(typeCode: String, type: DashBoardTypeEnum?) {
        // 设备支持设置时，显示右侧更多参数的弹出按钮
        if (DeviceTypeCodeEnum.isShowDeviceSetting(typeCode, type)) {
            // There is no else branch, so an unsupported device simply never gets the right-hand
            // drawable.
            setRightDrawable(R.drawable.serve_param_more)
        }
    }

    /**
     * 设置设备参数
     */
    private fun setVehicleParams(params: List<DeviceParamInfo>?) {
        // Items flagged top are shown, sorted by ascending topSort. If none are flagged, the first
        // three params are used in their original order. Example: five params with no top flag
        // shows items 0 to 2; two top items with topSort 2 and 1 are shown as 1 then 2.
        val vehicleList = mutableListOf<DeviceParamInfo>()
        if (!params.isNullOrEmpty()) {
            params.filter { it.top }
                .apply {
                    if (isNotEmpty()) {
                        vehicleList.addAll(this)
                        if (vehicleList.size > 1)
                        // 多于1个则进行排序
                            vehicleList.sortBy { it.topSort }
                    }
                }

            if (vehicleList.size == 0) {
                // Caps the fallback at min(size, 3), so lists shorter than three do not go out of
                // range.
                vehicleList.addAll(params.subList(0, if (params.size > 3) 3 else params.size))
            }

            vehicleParamAdapter.dataSource = vehicleList
            vehicleParamAdapter.notifyDataSetChanged()

            viewBinding.jiancParamBlock.visibility = View.VISIBLE
        } else {
            // On null or empty input the adapter is left untouched. Any earlier data stays in it,
            // but the block is hidden.
            viewBinding.jiancParamBlock.visibility = View.GONE
        }
    }

    /**
     * 设置功能
     */
    fun setFunctionList(deviceModuleList: List<DeviceModuleList>?) {
        if (!deviceModuleList.isNullOrEmpty()) {
            serveDeviceFunctionAdapter.dataSource = deviceModuleList
            serveDeviceFunctionAdapter.notifyDataSetChanged()

            viewBinding.serveDeviceFunctionList.visibility = View.VISIBLE
        } else {
            // As with the parameters, a null or empty list only hides the view and keeps the
            // adapter's previous data.
            viewBinding.serveDeviceFunctionList.visibility = View.GONE
        }
    }

    /**
     * 设置地图开关
     */
    @SuppressLint("SetTextI18n")
    fun setMapZoomSwitch(check: Boolean) {
        // The switch state, the stored flag, the global zoom value and the label are all updated
        // together, so they stay consistent after each call.
        viewBinding.swCastNaviMapTypeSwitch.isChecked = check
        LocalStorage.putBoolean("key_jianc_map_zoom", check)
        // Checked maps to zoom 18f, unchecked to 17f.
        ParamSettings.mapZoom = if (check) 18f else 17f
        viewBinding.swCastNaviMapTypeSwitch.text =
            getString(if (check) R.string.serve_device_map_zoom_big else R.string.serve_device_map_zoom_small)
    }

    /**
     * 设置当前设备配置
     */
    fun setCurrentDeviceConfig() {
        // Turns off automatic Bluetooth pairing in the shared DeviceConfig instance.
        DeviceConfig.getInstance().setBleIsAutoPair(false)// 关闭蓝牙自动配对
    }

    /**
     * 设置设备列表参数详情
     */
    fun setDeviceParamDetail(detailBody: DeviceParamBody) {
        // The same default photo serves as both the placeholder and the error image.
        ImageUtils.display(activity,
            detailBody.cover,
            viewBinding.jiancCover,
            com.norronor.amap.R.drawable.photo_default,
            com.norronor.amap.R.drawable.photo_default)

        setVehicleParams(detailBody.params)
    }

    /**
     * 保存当前连接的蓝牙设备的信息
     */
    fun saveLastDeviceBleDeviceCode(bleCode: String) {
        // The code is written twice: once as the general last connected device and once under the
        // key used only for this device type.
        YMSharedPreferenceManager.instance.putLastConnectedDevice(bleCode)
        YMSharedPreferenceManager.instance.putString("key_last_jianc_device_code", bleCode)
    }

    /**
     * 保存蓝牙设备配置信息
     */
    fun saveDeviceBleConfig(config: DeviceBleConfig) {
        DeviceSharedPreferenceManager.getInstance().putDeviceBleConfig(config)
    }

    /**
     * 获取通信服务Intent
     */
    fun getCommunicationIntent() = Intent(activity, CommunicationService::class.java).apply {
        // Both Intent builders put identical extras and differ only in the target service class.
        putExtra("AppIcon", com.norronor.amap.R.mipmap.ic_launcher)
        putExtra("AppName", getString(com.norronor.amap.R.string.app_name))
        putExtra("ActivityName", SplashActivity::class.java.name)
    }

    /**
     * 获取wifi通信服务Intent
     */
    fun getJiancCommunicationIntent() = Intent(activity, JiancCommunicationService::class.java).apply {
        putExtra("AppIcon", com.norronor.amap.R.mipmap.ic_launcher)
        putExtra("AppName", getString(com.norronor.amap.R.string.app_name))
        putExtra("ActivityName", SplashActivity::class.java.name)
    }

    /**
     * 获取蓝牙权限组
     */
    fun getBlePermission(): Array<String> {
        // API 31 and up asks for location plus BLUETOOTH_SCAN and BLUETOOTH_CONNECT. API 23 to 30
        // asks for location plus BLUETOOTH. Below 23 only BLUETOOTH is listed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH
            )
        } else {
            arrayOf(Manifest.permission.BLUETOOTH)
        }
    }

    /**
     * 对于31以上的Android版本，查看是否授予了蓝牙连接的权限
     */
    fun checkBluetoothPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // BLUETOOTH_CONNECT is a runtime permission only from API 31. Older versions therefore
            // return true without checking.
            PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            true
        }
    }

    /**
     * 保存地图许可配置
     */
    fun setMapLicenseConfig(deviceCode: String) {
        // Registers the device code together with the stored phone number, or an empty string when
        // "key_phone" is absent.
        MapService.INSTANCE.register(deviceCode, LocalStorage.getString("key_phone") ?: "")
    }
}
