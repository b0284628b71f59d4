/*
 * Drives a device detail screen: it reads the title and device type from the launching Intent,
 * then fills the root container with a meter view or a common view, depending on the device type
 * code. Only a meter view is kept in deviceDetailViewController, so the Wi-Fi and BLE state
 * setters reach only that view. setCurrentDeviceConfig copies fields from deviceDashboard into the
 * global DeviceConfig and ParamSettings, so deviceDashboard has to be assigned first. The
 * remaining methods return permission arrays and a service Intent, or store configs through
 * shared-preference singletons.
 */
package com.norronor.app.ui.serve.home.device.detail

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.motuofans.app.R
import com.yummo.app.databinding.ServeDeviceDetailActivityBinding
import com.norronor.app.api.responses.DeviceDashboard
import com.norronor.app.api.responses.DeviceParamBody
import com.norronor.app.base.framework.CommonTitleBarDelegate
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.bean.DeviceWifiConfig
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.enums.DeviceTypeCodeEnum
import com.norronor.app.ui.SplashActivity
import com.norronor.app.ui.serve.home.device.detail.inter.DeviceConnectChangeInterface
import com.norronor.app.ui.serve.home.device.detail.widget.ServeDeviceDetailCommView
import com.norronor.app.ui.serve.home.device.detail.widget.ServeDeviceDetailMeterView
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.bean.BleUUIDConfig
import com.norronor.bean.WifiSocketConfig
import com.norronor.common.DeviceConfig
import com.norronor.common.ParamSettings
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.service.MapService
import com.norronor.util.YMLogUtils
import com.norronor.util.YMSharedPreferenceManager

import library.common.framework.ui.activity.view.ViewController

class ServeDeviceDetailDelegate: CommonTitleBarDelegate(){

    /**
     * Source for setCurrentDeviceConfig; while it is null, that method changes nothing.
     */
    var deviceDashboard: DeviceDashboard? = null
    /**
     * The setter passes the new value to each controller in the list that implements
     * DeviceConnectChangeInterface. A controller added later does not receive the value already
     * stored here.
     */
    var deviceWifiConnectState: Boolean = false
        set(value) {
            field = value
            deviceDetailViewController.forEach {
                if (it is DeviceConnectChangeInterface) {
                    it.setWifiConnectState(value)
                }
            }
        }
    /**
     * Mirrors the Wi-Fi setter for the BLE connection state, with the same fan-out to the current
     * controllers.
     */
    var deviceBleConnectState: Boolean = false
        set(value) {
            field = value
            deviceDetailViewController.forEach {
                if (it is DeviceConnectChangeInterface) {
                    it.setBleConnectState(value)
                }
            }
        }

    // Reuses the cached binding, otherwise binds the first child of the content view
    val viewBinding: ServeDeviceDetailActivityBinding by lazy {
        // Runs once, on first access, so the content view must already hold its child by then. The
        // static bind method is called by reflection, and the result is saved in viewBindingObj so
        // later reads share it.
        var binding = viewBindingObj as ServeDeviceDetailActivityBinding?
        if (binding == null) {
            binding = ServeDeviceDetailActivityBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, content.getChildAt(0)) as ServeDeviceDetailActivityBinding
            viewBindingObj = binding
        }
        binding
    }
    val TAG: String = ServeDeviceDetailDelegate::class.java.simpleName
    /**
     * Only ServeDeviceDetailMeterView instances are added, and setDeviceParamDetail clears the
     * list on each reload.
     */
    val deviceDetailViewController = arrayListOf<ViewController>()

    /**
     * The more icon is set only when the type check passes; nothing here clears it for other
     * types.
     */
    private fun setRightButtonVisible(typeCode: String, type: DashBoardTypeEnum) {
        if (DeviceTypeCodeEnum.isShowDeviceSetting(typeCode, type)) {
            setRightDrawable(R.drawable.serve_param_more)
        }
    }

    fun checkBluetoothPermission(): Boolean {
        // BLUETOOTH_CONNECT is a runtime permission only from API 31. On older releases it is
        // treated as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The list grows with the API level: four entries from API 31 (location plus BLUETOOTH_SCAN
     * and BLUETOOTH_CONNECT), three on API 23 to 30, and only BLUETOOTH below 23.
     */
    fun getBlePermission(): Array<String> {
        val sdkInt = Build.VERSION.SDK_INT
        return if (sdkInt >= Build.VERSION_CODES.S) {
            arrayOf(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT"
            )
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            arrayOf(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.BLUETOOTH"
            )
        } else {
            arrayOf("android.permission.BLUETOOTH")
        }
    }

    /**
     * The extras give CommunicationService an icon, a name and the class name of SplashActivity.
     * The Intent is returned to the caller and not started here.
     */
    fun getCommunicationIntent(): Intent {
        val intent = Intent(activity, CommunicationService::class.java)
        intent.putExtra("AppIcon", com.norronor.amap.R.mipmap.ic_launcher)
        intent.putExtra("AppName", getString(com.norronor.amap.R.string.app_name))
        intent.putExtra("ActivityName", SplashActivity::class.java.name)
        return intent
    }

    fun getLocationPermission(): Array<String> {
        return arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
    }

    override fun getContentLayoutId(): Int {
        return R.layout.serve_device_detail_activity
    }

    /**
     * A missing "typeCode" extra becomes an empty string, but the "type" extra must hold a
     * DashBoardTypeEnum for the cast to succeed.
     */
    override fun initWidget(intent: Intent) {
        super.initWidget(intent)
        setTitle(intent.getStringExtra("name"))
        val typeCode = intent.getStringExtra("typeCode") ?: ""
        setRightButtonVisible(
            typeCode,
            intent.getSerializableExtra("type") as DashBoardTypeEnum
        )
    }

    fun saveDeviceBleConfig(config: DeviceBleConfig) {
        DeviceSharedPreferenceManager.getInstance().putDeviceBleConfig(config)
    }

    fun saveDeviceWifiConfig(config: DeviceWifiConfig) {
        DeviceSharedPreferenceManager.getInstance().putDeviceWifiConfig(config)
    }

    fun saveLastDeviceBleDeviceCode(deviceCode: String) {
        YMSharedPreferenceManager.instance.putLastConnectedDevice(deviceCode)
    }

    /**
     * Each block overwrites its global only when its source fields are non-empty; otherwise the
     * previous value stays. The auto-pair flag is the exception and is always written.
     */
    fun setCurrentDeviceConfig() {
        deviceDashboard?.let {
            if (!it.screenProtocolDataFormat.isNullOrEmpty()) {
                ParamSettings.deviceStreamType = it.screenProtocolDataFormat
                YMLogUtils.writeLog(
                    TAG,
                    "config screenProtocolDataFormat is ${it.screenProtocolDataFormat}"
                )
            }
            // The port string goes through Integer.parseInt, so "8080" becomes 8080, and a
            // non-numeric port throws NumberFormatException.
            if (!it.wifiIp.isNullOrEmpty() && !it.wifiPort.isNullOrEmpty()) {
                DeviceConfig.getInstance().wifiSocketConfig =
                    WifiSocketConfig(it.wifiIp!!, Integer.parseInt(it.wifiPort!!))
                YMLogUtils.writeLog(
                    TAG,
                    "config wifiSocketConfig wifi is ${it.wifiIp}, ip is ${it.wifiPort}"
                )
            }
            if (!it.bluetoothNamePrefix.isNullOrEmpty()) {
                // The single prefix replaces the entire bleStartName array with a one-element
                // array.
                DeviceConfig.getInstance().bleStartName = arrayOf(it.bluetoothNamePrefix)
                YMLogUtils.writeLog(
                    TAG,
                    "config bleStartName is ${it.bluetoothNamePrefix}"
                )
            }
            DeviceConfig.getInstance().setBleIsAutoPair(it.needMatchBluetooth)
            YMLogUtils.writeLog(
                TAG,
                "config ble is auto pair is ${it.needMatchBluetooth}"
            )
            // UUID
            if (!it.bluetoothServiceUuid.isNullOrEmpty() && !it.bluetoothNotifyUuid.isNullOrEmpty()
                && !it.bluetoothWriteUuid.isNullOrEmpty() && !it.bluetoothCharacteristic.isNullOrEmpty()
            ) {
                // Written only when all four UUID fields are present; if any one is missing, the
                // earlier BleUUIDConfig is kept.
                DeviceConfig.getInstance().bleUUIDConfig = BleUUIDConfig(
                    it.bluetoothServiceUuid!!,
                    it.bluetoothNotifyUuid!!,
                    it.bluetoothWriteUuid!!,
                    it.bluetoothCharacteristic!!
                )
                YMLogUtils.writeLog(
                    TAG,
                    "config serviceUuid is ${it.bluetoothServiceUuid}, " +
                            "notifyUuid is ${it.bluetoothNotifyUuid}, " +
                            "writeUuid is ${it.bluetoothWriteUuid}, " +
                            "characteristic is ${it.bluetoothCharacteristic}"
                )
            }
        }
    }

    /**
     * 设置服务授权
     */
    fun setMapLicenseConfig(deviceCode: String) {
        // A missing stored phone value is passed to register as an empty string.
        val phone = LocalStorage.getString("key_phone")
        MapService.INSTANCE.register(deviceCode, phone.orEmpty())
    }

    /**
     * 设备详情
     */
    fun setDeviceParamDetail(body: DeviceParamBody, listener: onClickModuleListener) {
        // typeCode selects the view type; Dashboard and TBox get the meter view, and every other
        // type gets the common view.
        val deviceTypeCodeEnum = DeviceTypeCodeEnum.of(body.typeCode)
        // A reload replaces the part built for the last result.
        rootView.findViewById<ViewGroup>(com.norronor.amap.R.id.root).removeAllViews()
        // Clearing the list keeps removed views from receiving later connection-state updates.
        deviceDetailViewController.clear()
        if (deviceTypeCodeEnum == DeviceTypeCodeEnum.Dashboard || deviceTypeCodeEnum == DeviceTypeCodeEnum.TBox) {
            // 车机、仪表盘
            val serveDeviceDetailMeterView = ServeDeviceDetailMeterView(this, com.norronor.amap.R.id.root)
            // Registered before it is filled, so this view receives any Wi-Fi or BLE state set
            // after this call.
            deviceDetailViewController.add(serveDeviceDetailMeterView)
            serveDeviceDetailMeterView.setDeviceParamDetail(body, listener)
        } else {
            // 其他设备
            val serveDeviceDetailCommView = ServeDeviceDetailCommView(this, com.norronor.amap.R.id.root)
            // The common view gets no listener and is not added to the controller list, so it
            // never receives connection-state changes.
            serveDeviceDetailCommView.setDeviceParamDetail(body)
        }
    }

    /**
     * Passed only to the meter view, which reports a module code through this callback.
     */
    interface onClickModuleListener {
        fun onClickModule(moduleCode: String)
    }
}
