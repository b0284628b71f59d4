/*
 * Runs the detail screen for one dashboard device: it loads the dashboard record and then its
 * parameter list through DeviceModel, and hands the results to ServeDeviceDetailDelegate for
 * display. Depending on the type code, it binds CommunicationService and BLENotifyService and
 * registers Wi-Fi and Bluetooth state receivers; onDestroy undoes each of these under the same
 * type-code checks. A connection starts when the user taps an icon or a settings entry. The code
 * then checks for a conflicting connected device, the radio state, a saved or scanned config and
 * the runtime permissions, in that order, before connecting. On success it publishes this deviceId
 * to the shared connected LiveData, saves the config and writes the time, city, weather and
 * temperature to the device on a single background thread.
 */
package com.norronor.app.ui.serve.home.device.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.fragment.app.DialogFragment
import com.clj.fastble.data.BleDevice
import com.motuofans.app.R
import com.norronor.app.api.responses.DeviceModuleList
import com.norronor.app.api.responses.DeviceParamBody
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.app.base.dialog.KnowDialog
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.util.PermissionSettingUtil
import com.norronor.app.common.Constants
import com.norronor.app.model.DeviceModel
import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.bean.DeviceWifiConfig
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.enums.DeviceDetailModuleEnum
import com.norronor.app.model.enums.DeviceTypeCodeEnum
import com.norronor.app.model.enums.ScanTypeEnum
import com.norronor.app.model.observable.DeviceBleConnectedLiveData
import com.norronor.app.model.observable.DeviceParamLiveData
import com.norronor.app.model.observable.DeviceWifiConnectedLiveData
import com.norronor.app.ui.serve.device.dialog.DeviceSettingDialog
import com.norronor.app.ui.serve.elecfence.ElectronicFenceActivity
import com.norronor.app.ui.serve.home.device.detail.tbox.find.CarFindActivity
import com.norronor.app.ui.serve.home.vehicle.param.ParamListDialog
import com.norronor.app.ui.serve.scan.QrCodeActivity
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.common.DeviceConfig
import com.norronor.comunication.ble.notify.BLENotifyService
import com.norronor.comunication.callback.BleConnectListener
import com.norronor.comunication.callback.NetworkConnectListener
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.lcomponent.BaseFun
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.service.NotifyBarService
import com.norronor.library_amap.ui.map.GeneralMapActivity
import com.norronor.library_amap.utils.DataAssemblesUtils
import com.norronor.util.YMLogUtils
import lib.permission.request.PermissionRequest
import lib.permission.request.PermissionCallback
import lib.permission.request.rationale.PermissionRationale
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.scan.BleScanner
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import library.common.framework.logic.ViewModelProviders

/**
 * 仪表盘详情页面
 */
class ServeDeviceDetailActivity : BaseActivity<ServeDeviceDetailDelegate>() {

    /**
     * The request codes tell apart the three flows that return through onActivityResult:
     * notification-listener settings, Wi-Fi QR scan and BLE QR scan.
     */
    companion object {
        const val NOTIFY_REQUEST_CODE = 0x112
        const val SCAN_WIFI_REQUEST_CODE = 0x113
        const val SCAN_BLE_REQUEST_CODE = 0x114

        /**
         * The extra keys written here must match the keys read back by the lazy properties below.
         * name, cover and dataGroupCode may be null. type travels as a Serializable extra.
         */
        @JvmStatic
        fun start(
            context: Context, id: String, deviceId: String, name: String?, cover: String?,
            typeCode: String, dataGroupCode: String?, type: DashBoardTypeEnum
        ) {
            val intent = Intent(context, ServeDeviceDetailActivity::class.java).apply {
                putExtra("id", id)
                putExtra("deviceId", deviceId)
                putExtra("name", name)
                putExtra("cover", cover)
                putExtra("typeCode", typeCode)
                putExtra("type", type)
                putExtra("dataGroupCode", dataGroupCode)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Log tag for every YMLogUtils entry written by this screen.
     */
    private val TAG = "ServeDeviceDetailActivity"

    /**
     * Device code from the dashboard response. It is null until that response succeeds, and the
     * module clicks pass "" in that case.
     */
    private var deviceCode: String? = null

    /**
     * Dashboard record id, used for the dashboard, parameter and delete requests, as the map
     * vehicleId and in DeviceParamBody. A missing extra becomes "".
     */
    private val id: String by lazy { intent.getStringExtra("id") ?: "" }

    /**
     * This device's id. It is compared with the shared connected LiveData values to decide whether
     * this device owns the active Wi-Fi or BLE link, and it is the key for the saved configs.
     */
    private val deviceId: String by lazy { intent.getStringExtra("deviceId") ?: "" }

    private val name: String by lazy {
        intent.getStringExtra("name") ?: ""
    }

    private val cover: String? by lazy { intent.getStringExtra("cover") }

    private val typeCode: String by lazy { intent.getStringExtra("typeCode") ?: "" }

    /**
     * Read with a non-null cast, so every caller of start must supply the type extra or this
     * property throws on first access.
     */
    private val type: DashBoardTypeEnum by lazy { intent.getSerializableExtra("type") as DashBoardTypeEnum }

    /**
     * Group code used for the parameter query and passed on to ParamListDialog.
     */
    private val dataGroupCode: String by lazy { intent.getStringExtra("dataGroupCode") ?: "" }

    /**
     * Supplies dashboardLiveData, deviceParamListLiveData and deviceDeleteLiveData, which the
     * observe functions below subscribe to.
     */
    private val devicesModel: DeviceModel by lazy { ViewModelProviders.of(this, DeviceModel::class.java) }

    /**
     * Set in communicationConnection once binding completes and cleared on disconnect. Every call
     * goes through ?., so connect, release and send calls are silently skipped while it is null.
     */
    private var communicationService: CommunicationService? = null

    /**
     * Set and cleared by bleServiceConnection. While it is null, rebindNotificationListenerService
     * treats the service as not reporting "not running".
     */
    private var bleNotifyService: BLENotifyService? = null

    /**
     * Copied from the dashboard response. Both stay false if that request fails, and both feed the
     * settings dialog and DeviceParamBody.
     */
    private var supportWifi = false

    private var supportBle = false

    /**
     * Kept in fields so onDestroy can remove these exact listener instances from the service.
     */
    private var bleConnectListener: BleConnectListener? = null

    private var networkConnectListener: NetworkConnectListener? = null

    /**
     * Set to true only when the user agrees to open Wi-Fi settings. wifiStateReceive resumes a
     * connection only while it is true, and releasePublicResources clears it when no network link
     * is up.
     */
    private var wifiConnectDeviceHandler = false

    /**
     * Set to true just before the adapter is enabled, so bleStateReceive resumes the connection on
     * STATE_ON. It is cleared by releasePublicResources when no BLE link is up.
     */
    private var bleConnectDeviceHandler = false

    /**
     * Lets the notification-listener prompt appear at most once per activity instance. After that,
     * checkBluetoothPermission goes straight to the BLE permission request, even if the listener
     * is still disabled.
     */
    private var notifyPermissionAuthed = false

    /**
     * Both coordinates must be non-null for the vehicle-find module to open.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * Module list from the dashboard response, passed into DeviceParamBody.
     */
    private var moduleList: List<DeviceModuleList>? = null

    /**
     * The timer is created eagerly. Once releaseNotifyTimer sets it to null, later schedule calls
     * are skipped through ?., so the periodic check cannot restart in this instance.
     */
    private var notifyTimeTask: TimerTask? = null
    private var notifyTimer: Timer? = Timer()
    /**
     * Set when a scan finds a matching name. onScanFinished reads it to decide whether to show the
     * not-found toast, then resets it for the next scan.
     */
    private var isExitDevice = false

    /**
     * A single worker, so batches from repeated sendRealDataToDevice calls run one after another
     * and their writes never interleave.
     */
    private val threadPool: ExecutorService = Executors.newSingleThreadExecutor()

    override fun getDelegateClass(): Class<ServeDeviceDetailDelegate> =
        ServeDeviceDetailDelegate::class.java

    /**
     * The notification result ignores resultCode and reads the real listener state instead. The
     * two scan results continue only on RESULT_OK, with scanDevice true, which skips the
     * saved-config lookup and the QR launch and goes straight to the permission checks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NOTIFY_REQUEST_CODE) {
            if (PermissionSettingUtil.isNLServiceEnabled(this)) {
                checkBluetoothPermission()
            } else {
                viewDelegate.showToast(getString(R.string.serve_notify_message_unopen))
            }
        } else if (requestCode == SCAN_WIFI_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                checkWifiOpenStateAndConnectState(true)
            }
        } else if (requestCode == SCAN_BLE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                checkBleOpenStateAndConnectState(true)
            }
        }
    }

    /**
     * Observers are registered before queryDeviceDashboard fires, so the response is not missed.
     * The dashboard observer then triggers the parameter query, so data always loads dashboard
     * first, then parameters.
     */
    override fun onCreate() {
        super.onCreate()
        setListeners()
        observeDeviceDeleteLiveData()
        observeDeviceParamLiveData()
        observeDeviceConnectedLiveData()
        observeDeviceDashBoardLiveData()
        queryDeviceDashboard()
        //按设备类型绑定服务
        bindServiceByTypeCode()
    }

    /**
     * Starts a BleManager scan. Each result's name is tested with
     * DeviceConfig.verifyDeviceBleName, and the first match stops the scan and starts the
     * connection. If no match was seen by the time the scan finishes, the progress is hidden and a
     * not-found toast is shown.
     */
    @SuppressLint("MissingPermission")
    private fun activateBluetoothSetting() {
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanFinished(list: MutableList<BleDevice>?) {
                YMLogUtils.writeLog(TAG, "ble scan finished")
                // A match has already moved the UI on to the connect progress, so the not-found
                // feedback is shown only when nothing matched.
                if (!isExitDevice) {
                    viewDelegate.hideProgress()
                    viewDelegate.showToast(getString(R.string.serve_search_ble_err_device_tips))
                }
                isExitDevice = false
            }

            override fun onScanning(device: BleDevice?) {
                // Results with no BluetoothDevice are ignored.
                val bleDevice: BluetoothDevice? = device?.device
                if (bleDevice != null) {
                    val bleDeviceName = bleDevice.name
                    if (DeviceConfig.verifyDeviceBleName(bleDeviceName)) {
                        isExitDevice = true
                        YMLogUtils.writeLog(
                            TAG,
                            "ble find device, name is ${bleDevice.name} and mac is ${bleDevice.address}"
                        )
                        // 找到设备后停止扫描
                        BleScanner.getInstance().stopLeScan()
                        // Connects by this screen's deviceId, not by the scanned device's address.
                        startConnectBle()
                    } else {
                        YMLogUtils.writeLog(
                            TAG,
                            "ble is scanning for devices, name is $bleDeviceName"
                        )
                    }
                }
            }

            override fun onScanStarted(success: Boolean) {
                viewDelegate.showProgress(getString(R.string.serve_search_device_tips), false)
                YMLogUtils.writeLog(TAG, "ble start scan device")
            }
        })
    }

    /**
     * 检查蓝牙状态并连接设备
     */
    fun checkBleOpenStateAndConnectState(scanDevice: Boolean) {
        // Example: the shared value is "A" and this deviceId is "B", so a dialog is shown and
        // nothing else happens. An empty value or "B" passes through.
        if (!TextUtils.isEmpty(
                DeviceBleConnectedLiveData.value
            ) && (DeviceBleConnectedLiveData.value != deviceId)
        ) {
            KnowDialog.show(this).setMessage(getString(R.string.serve_close_other_device_tips))
            return
        }
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (communicationService?.bluetoothConnectionState == true) {
            releaseBleService()
        } else if (!mBluetoothAdapter.isEnabled) {
            // From Android 12 (API 31), enabling the adapter needs the BLUETOOTH_CONNECT runtime
            // permission; older versions enable it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 申请蓝牙连接权限
                val permission = PermissionRequest()
                permission.permissions = arrayOf("android.permission.BLUETOOTH_CONNECT")
                permission.rationale = PermissionRationale(
                    getString(R.string.permission_title_bluetooth),
                    getString(R.string.permission_title_bluetooth_desc)
                )
                permission.callback = object : PermissionCallback() {
                    override fun onPermissionsAccess(requestCode: Int) {
                        super.onPermissionsAccess(requestCode)
                        // The flag is set before enable() so that the coming STATE_ON broadcast
                        // resumes this flow.
                        bleConnectDeviceHandler = true
                        if (viewDelegate.checkBluetoothPermission()) {
                            mBluetoothAdapter.enable()
                        }
                    }

                    override fun onPermissionsDismiss(
                        requestCode: Int,
                        permissions: MutableList<String>
                    ) {
                        super.onPermissionsDismiss(requestCode, permissions)
                    }
                }
                // Each request in this class links its callback to the request before request() is
                // called.
                permission.callback.setEasyPermission(permission)
                permission.request()
            } else {
                bleConnectDeviceHandler = true
                mBluetoothAdapter.enable()
            }
        } else {
            // The delegate's current-device config is applied before either the scan path or the
            // saved-config path runs.
            viewDelegate.setCurrentDeviceConfig()
            if (scanDevice) {
                checkBluetoothPermission()
            } else {
                val deviceBleConfig = DeviceSharedPreferenceManager.getInstance()
                    .getDeviceBleConfigByDeviceId(deviceId)
                // With no saved BLE config for this deviceId, a QR scan is opened. Its RESULT_OK
                // re-enters this function with scanDevice true.
                if (deviceBleConfig == null) {
                    QrCodeActivity.start(
                        this@ServeDeviceDetailActivity, SCAN_BLE_REQUEST_CODE,
                        ScanTypeEnum.ScanBleConfig
                    )
                } else {
                    // Rebuilds the BLE config from the saved values, with a null device code
                    // replaced by "", before the permission and scan steps.
                    DeviceConfig.BleConfigBuilder()
                        .setDeviceCode(deviceBleConfig.deviceCode ?: "")
                        .setSsid(deviceBleConfig.ssid)
                        .setPass(deviceBleConfig.pass)
                        .build()
                    checkBluetoothPermission()
                }
            }
        }
    }

    /**
     * 检查蓝牙权限
     */
    private fun checkBluetoothPermission() {
        // Example: the first call with the listener off shows the dialog. A later call with it
        // still off skips the dialog because notifyPermissionAuthed is already true.
        if (!PermissionSettingUtil.isNLServiceEnabled(this) && !notifyPermissionAuthed) {
            notifyPermissionAuthed = true
            ConfirmDialog.show(this)
                .setMessage(getString(R.string.serve_connect_bluetooth_auth_tips))
                .setCancelText(getString(R.string.common_cancel))
                .setConfirmText(getString(R.string.common_confirm))
                .setListener(object : ConfirmDialog.DialogListener {
                    override fun onCancel(dialog: DialogFragment) {
                        dialog.dismissAllowingStateLoss()
                    }

                    override fun onConfirm(dialog: DialogFragment) {
                        PermissionSettingUtil.jumpToNotificationListenerSettings(
                            this@ServeDeviceDetailActivity,
                            NOTIFY_REQUEST_CODE
                        )
                        dialog.dismissAllowingStateLoss()
                    }
                })
        } else {
            val permission = PermissionRequest()
            val blePermission = viewDelegate.getBlePermission()
            // The request receives its own copy of the delegate's permission array.
            permission.permissions = Arrays.copyOf(blePermission, blePermission.size)
            permission.callback = object : PermissionCallback() {
                override fun onPermissionsAccess(requestCode: Int) {
                    super.onPermissionsAccess(requestCode)
                    //断掉通知服务
                    disconnectNotifyBle()
                    activateBluetoothSetting()
                }

                override fun onPermissionsDismiss(
                    requestCode: Int,
                    permissions: MutableList<String>
                ) {
                    super.onPermissionsDismiss(requestCode, permissions)
                }
            }
            permission.callback.setEasyPermission(permission)
            permission.request()
        }
    }

    /**
     * 判断定位权限并连接
     */
    private fun checkWifiPermissionToConnect() {
        val permission = PermissionRequest()
        val locationPermission = viewDelegate.getLocationPermission()
        permission.permissions = Arrays.copyOf(locationPermission, locationPermission.size)
        permission.callback = object : PermissionCallback() {
            override fun onPermissionsAccess(requestCode: Int) {
                super.onPermissionsAccess(requestCode)
                startConnectWifi()
            }

            override fun onPermissionsDismiss(
                requestCode: Int,
                permissions: MutableList<String>
            ) {
                super.onPermissionsDismiss(requestCode, permissions)
            }
        }
        permission.callback.setEasyPermission(permission)
        permission.request()
    }

    /**
     * 绑定通知服务
     */
    private fun bindBLENotifyService() {
        bindService(
            Intent(this@ServeDeviceDetailActivity, BLENotifyService::class.java),
            bleServiceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * 绑定通讯服务
     */
    private fun bindCommunicationService() {
        bindService(
            viewDelegate.getCommunicationIntent(), communicationConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * 根据code判断是否需要绑定
     */
    private fun bindServiceByTypeCode() {
        if (DeviceTypeCodeEnum.isExitConnectDevice(typeCode)) {
            bindCommunicationService()
        }
        if (DeviceTypeCodeEnum.isExitWifi(typeCode)) {
            registerWifiStateReceive()
        }
        if (DeviceTypeCodeEnum.isExitBle(typeCode)) {
            bindBLENotifyService()
            registerBleStateReceive()
        }
    }

    /**
     * Wi-Fi counterpart of checkBleOpenStateAndConnectState. It differs in that Wi-Fi is never
     * switched on from code: when it is off, the user is asked to open settings, and
     * wifiStateReceive resumes the flow only if they confirmed.
     */
    fun checkWifiOpenStateAndConnectState(scanDevice: Boolean) {
        // Same conflict rule as for BLE: another device's id in the shared value blocks this
        // device, while an empty value or this id passes.
        if (!TextUtils.isEmpty(DeviceWifiConnectedLiveData.value) && (DeviceWifiConnectedLiveData.value != deviceId)) {
            KnowDialog.show(this)
                .setMessage(getString(R.string.serve_close_other_device_tips))
            return
        }
        // A tap while the network link is up disconnects it.
        if (communicationService?.netConnectionState == true) {
            releaseWifiService()
        } else {
            viewDelegate.setCurrentDeviceConfig()
            if (!PermissionSettingUtil.verifyWifiOpen(this@ServeDeviceDetailActivity)) {
                ConfirmDialog.show(this)
                    .setMessage(getString(R.string.serve_connect_wifi_auth_tips))
                    .setCancelText(getString(R.string.common_cancel))
                    .setConfirmText(getString(R.string.common_confirm))
                    .setListener(object : ConfirmDialog.DialogListener {
                        override fun onCancel(dialog: DialogFragment) {
                            dialog.dismissAllowingStateLoss()
                        }

                        override fun onConfirm(dialog: DialogFragment) {
                            // Set before leaving for settings so the WIFI_STATE_ENABLED broadcast
                            // resumes with scanDevice false.
                            wifiConnectDeviceHandler = true
                            PermissionSettingUtil.openWifiSettings()
                            dialog.dismissAllowingStateLoss()
                        }
                    })
            } else {
                if (scanDevice) {
                    checkWifiPermissionToConnect()
                } else {
                    val deviceWifiConfig = DeviceSharedPreferenceManager.getInstance()
                        .getDeviceWifiConfigByDeviceId(deviceId)
                    // With no saved Wi-Fi config, a QR scan is opened. RESULT_OK re-enters with
                    // scanDevice true.
                    if (deviceWifiConfig == null) {
                        QrCodeActivity.start(
                            this@ServeDeviceDetailActivity, SCAN_WIFI_REQUEST_CODE,
                            ScanTypeEnum.ScanWifiConfig
                        )
                    } else {
                        // The Wi-Fi config also carries the saved BSSID; a null device code
                        // becomes "".
                        DeviceConfig.WifiConfigBuilder()
                            .setDeviceCode(deviceWifiConfig.deviceCode ?: "")
                            .setSsid(deviceWifiConfig.ssid)
                            .setPass(deviceWifiConfig.pass)
                            .setBssid(deviceWifiConfig.bssid)
                            .build()
                        checkWifiPermissionToConnect()
                    }
                }
            }
        }
    }

    /**
     * The binder cast assumes the service runs in this process. If the service reports it is not
     * running, it is also started, so it can outlive this binding once the activity unbinds.
     */
    private val communicationConnection: ServiceConnection =
        object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                val serviceBinder: CommunicationService.LocalBinder =
                    iBinder as CommunicationService.LocalBinder
                communicationService = serviceBinder.service
                //开启通讯服务
                communicationService?.let {
                    if (!it.serviceRunStatus) {
                        startService(viewDelegate.getCommunicationIntent())
                    }
                }
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                communicationService = null
            }
        }

    /**
     * On connection, the service is allowed to open Bluetooth and a periodic check of the
     * notification listener is scheduled on the timer thread.
     */
    private val bleServiceConnection: ServiceConnection =
        object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                val serviceBinder: BLENotifyService.LocalBinder =
                    iBinder as BLENotifyService.LocalBinder
                bleNotifyService = serviceBinder.service
                bleNotifyService?.setCanOpenBluetooth(true)
                // 定时检查通知监听服务是否在运行
                notifyTimeTask = object : TimerTask() {
                    override fun run() {
                        rebindNotificationListenerService()
                    }
                }
                // First check after 200 ms, then every 5000 ms. If the timer was already released,
                // the null timer skips scheduling.
                notifyTimer?.schedule(notifyTimeTask, 200, 5000)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                bleNotifyService = null
            }
        }

    /**
     * 功能模块点击监听
     */
    val moduleListener: ServeDeviceDetailDelegate.onClickModuleListener =
        object : ServeDeviceDetailDelegate.onClickModuleListener {
            override fun onClickModule(code: String) {
                when (DeviceDetailModuleEnum.of(code)) {
                    //寻车
                    DeviceDetailModuleEnum.VehicleFind -> {
                        // The coordinates only gate the click; CarFindActivity receives the
                        // deviceId and deviceCode, not the coordinates.
                        if (latitude != null && longitude != null) {
                            CarFindActivity.start(
                                this@ServeDeviceDetailActivity, deviceId, deviceCode ?: ""
                            )
                        } else {
                            viewDelegate.showToast(getString(R.string.serve_vehicle_location_get_empty_tips))
                        }
                    }
                    DeviceDetailModuleEnum.CastNavi -> {
                        // The map license and the static MapService.mapNaviTypeEnum are set before
                        // the map screen starts. The mode is shared static state, not an intent
                        // extra, and the map gets the dashboard id as vehicleId.
                        viewDelegate.setMapLicenseConfig(deviceCode ?: "")
                        MapService.mapNaviTypeEnum = MapNaviTypeEnum.CastNavi
                        GeneralMapActivity.start(
                            this@ServeDeviceDetailActivity, vehicleId = id
                        )
                    }
                    DeviceDetailModuleEnum.ElectronicFence -> {
                        ElectronicFenceActivity.start(this@ServeDeviceDetailActivity, deviceId)
                    }
                    else -> {}
                }
            }
        }

    /**
     * Acts only on WIFI_STATE_ENABLED, and only while wifiConnectDeviceHandler is set. A missing
     * extra reads as 0, which is not WIFI_STATE_ENABLED.
     */
    private val wifiStateReceive: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val wifiState: Int =
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                if (wifiConnectDeviceHandler) {
                    // With false, the saved config is used, or a QR scan opens if none exists.
                    checkWifiOpenStateAndConnectState(false)
                }
            }
        }
    }

    private val bleStateReceive: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The default of 0 never equals STATE_ON.
            val bleState = intent.getIntExtra(
                BluetoothAdapter.EXTRA_STATE,
                0
            )
            if (bleState == BluetoothAdapter.STATE_ON) {
                // Without the flag, Bluetooth turned on from elsewhere does not start a connection
                // from this screen.
                if (bleConnectDeviceHandler) {
                    checkBleOpenStateAndConnectState(false)
                }
            }
        }
    }

    /**
     * Runs after a successful delete and releases only the links that are currently up, so no
     * connection is left open for the removed device.
     */
    private fun deleteDeviceForControl() {
        if (communicationService?.netConnectionState == true) {
            releaseWifiService()
        }
        if (communicationService?.bluetoothConnectionState == true) {
            releaseBleService()
        }
    }

    /**
     * 监听设备连接状态
     */
    private fun observeDeviceConnectedLiveData() {
        observe(DeviceWifiConnectedLiveData) {
            viewDelegate.deviceWifiConnectState = it == deviceId
        }
        observe(DeviceBleConnectedLiveData) {
            viewDelegate.deviceBleConnectState = it == deviceId
        }
    }

    /**
     * 监听Dashboard数据
     */
    private fun observeDeviceDashBoardLiveData() {
        observe(devicesModel.dashboardLiveData) {
            if (it.isSuccess) {
                it.data?.let {
                    supportWifi = it.wifi
                    supportBle = it.bluetooth
                    latitude = it.latitude
                    longitude = it.longitude
                    deviceCode = it.deviceCode
                    moduleList = it.moduleList
                    viewDelegate.deviceDashboard = it
                }
            }
            queryDeviceParam()
        }
    }

    /**
     * 监听删除设备
     */
    private fun observeDeviceDeleteLiveData() {
        observe(devicesModel.deviceDeleteLiveData) {
            if (it.isSuccess) {
                deleteDeviceForControl()
                finish()
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
    }

    /**
     * 监听Dashboard参数结果
     */
    private fun observeDeviceParamLiveData() {
        observe(devicesModel.deviceParamListLiveData) {
            viewDelegate.hideLoadView()
            if (it.isSuccess) {
                val paramBody = DeviceParamBody(
                    id, name, cover, typeCode, supportWifi, supportBle, it.data, moduleList
                )
                viewDelegate.setDeviceParamDetail(paramBody, moduleListener)
                observeDeviceConnectedLiveData()
                // Click handlers are attached only once parameters exist, so the BLE and Wi-Fi
                // icons have no handler before the first successful load.
                setDetailViewListener(paramBody)

            } else {
                viewDelegate.showToast(it.msg)
            }
        }
        // Pinned parameters saved in ParamListDialog reload the page.
        observe(DeviceParamLiveData) { queryDeviceParam() }
    }

    /**
     * 查询仪表盘配置详情
     */
    private fun queryDeviceDashboard() {
        viewDelegate.showLoadView()
        devicesModel.deviceDashboard(id, deviceId)
    }

    /**
     * 查询仪表盘配置参数
     */
    private fun queryDeviceParam() {
        devicesModel.deviceParamList(id, dataGroupCode)
    }

    /**
     * 重启通知服务
     */
    fun rebindNotificationListenerService() {
        if (PermissionSettingUtil.isNLServiceEnabled(this)) {
            if (bleNotifyService?.notifyServiceIsRunning == false) {
                packageManager.setComponentEnabledSetting(
                    ComponentName(
                        this@ServeDeviceDetailActivity,
                        NotifyBarService::class.java
                    ),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
                packageManager.setComponentEnabledSetting(
                    ComponentName(
                        this@ServeDeviceDetailActivity,
                        NotifyBarService::class.java
                    ),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
            } else {
                releaseNotifyTimer()
            }
        }
    }

    /**
     * Unregistered in onDestroy under the same isExitBle check that led here.
     */
    private fun registerBleStateReceive() {
        // 注册蓝牙状态变化接收器
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(bleStateReceive, filter)
    }

    private fun registerWifiStateReceive() {
        // 注册WiFi状态变化接收器
        val filter = IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
        registerReceiver(wifiStateReceive, filter)
    }

    /**
     * Order: close the link, clear the shared value, set the delegate flag at once because
     * postValue applies later, drop the config, then reset the handler flags based on the state
     * after the release.
     */
    private fun releaseBleService() {
        communicationService?.releaseBle()
        DeviceBleConnectedLiveData.postValue("")
        viewDelegate.deviceBleConnectState = false
        DeviceConfig.getInstance().bleConfig = null
        releasePublicResources()
    }

    /**
     * Safe to call twice, because the fields are null after the first call. Once the timer is
     * cancelled and nulled, no later service reconnect can restart the checks.
     */
    private fun releaseNotifyTimer() {
        notifyTimeTask?.cancel()
        notifyTimeTask = null
        notifyTimer?.purge()
        notifyTimer?.cancel()
        notifyTimer = null
    }

    /**
     * Example: BLE is released while Wi-Fi stays connected, so bleConnectDeviceHandler becomes
     * false and wifiConnectDeviceHandler keeps its value.
     */
    private fun releasePublicResources() {
        if (communicationService?.netConnectionState != true) {
            wifiConnectDeviceHandler = false
        }
        if (communicationService?.bluetoothConnectionState != true) {
            bleConnectDeviceHandler = false
        }
    }

    /**
     * Wi-Fi mirror of releaseBleService, with the same ordering.
     */
    private fun releaseWifiService() {
        communicationService?.releaseWifi()
        DeviceWifiConnectedLiveData.postValue("")
        viewDelegate.deviceWifiConnectState = false
        DeviceConfig.getInstance().wifiConfig = null
        releasePublicResources()
    }

    /**
     * 发送消息至硬件
     */
    fun sendRealDataToDevice() {
        threadPool.execute {
            try {
                val timeData = DataAssemblesUtils.getRealDateByte() // 写入时间
                communicationService?.Trans_Ins(
                    28, timeData, timeData.size,
                    false
                )
                YMLogUtils.writeLog(TAG, "time is ${BaseFun.GetHexStringFromBytes(timeData)}")

                // The city and area are joined as "city&area" before encoding.
                val cityData = DataAssemblesUtils.getCityByte(
                    "${Constants.getCurLocationCity()}&${Constants.getCurLocationArea()}"
                ) // 写入位置
                communicationService?.Trans_Ins(
                    28, cityData, cityData.size,
                    false
                )
                YMLogUtils.writeLog(
                    TAG,
                    "city is ${Constants.getCurLocationCity()} & area is ${Constants.getCurLocationArea()}, and data is ${BaseFun.GetHexStringFromBytes(cityData)}"
                )

                var curCityWeather = Constants.getCurCityWeather()
                // A null weather is replaced by the localized unknown text before encoding. The
                // log below still prints the raw, possibly null, value.
                if (curCityWeather == null) {
                    curCityWeather = getString(R.string.common_unknow)
                }
                val weatherData = DataAssemblesUtils.getWeatherByte(curCityWeather)
                communicationService?.Trans_Ins(
                    28, weatherData, weatherData.size,
                    false
                )
                YMLogUtils.writeLog(
                    TAG,
                    "weather is ${Constants.getCurCityWeather()}，and data is ${
                        BaseFun.GetHexStringFromBytes(weatherData)
                    }"
                )

                var temperatureWeather = Constants.getCurCityTemperature()
                // Same fallback for a null temperature.
                if (temperatureWeather == null) {
                    temperatureWeather = getString(R.string.common_unknow)
                }
                val temperatureData = DataAssemblesUtils.getTemperatureByte(temperatureWeather)
                communicationService?.Trans_Ins(
                    28, temperatureData, temperatureData.size,
                    false
                )
                YMLogUtils.writeLog(
                    TAG,
                    "temperature is ${Constants.getCurCityTemperature()}，and data is ${
                        BaseFun.GetHexStringFromBytes(temperatureData)
                    }"
                )
            } catch (e: Exception) {
                e.printStackTrace()
                YMLogUtils.writeLog(
                    TAG,
                    "sendRealDataToDevice function write real data error"
                )
            }
        }
    }

    /**
     * 设置详情界面监听器
     */
    private fun setDetailViewListener(paramBody: DeviceParamBody?) {
        paramBody?.let { body ->
            DeviceTypeCodeEnum.of(body.typeCode)?.let {
                when (it) {
                    DeviceTypeCodeEnum.TBox, DeviceTypeCodeEnum.Dashboard -> {
                        viewDelegate.setOnClickListener({
                            checkBleOpenStateAndConnectState(false)
                        }, R.id.ivBleState)
                        viewDelegate.setOnClickListener({
                            checkWifiOpenStateAndConnectState(false)
                        }, R.id.ivWifiState)
                        viewDelegate.setOnClickListener({
                            // ParamListDialog edits the pinned parameters; saving them posts
                            // DeviceParamLiveData, which reloads this page.
                            ParamListDialog.show(this@ServeDeviceDetailActivity, id, dataGroupCode)
                        }, R.id.llParamMore)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The right toolbar button opens the settings dialog with the cached support flags and the
     * delegate's current connection states. The enable argument is ignored: each action dismisses
     * the dialog, then takes the same path as a tap.
     */
    private fun setListeners() {
        viewDelegate.setRightListener {
            DeviceSettingDialog.show(
                this@ServeDeviceDetailActivity, supportWifi, supportBle, type,
                viewDelegate.deviceWifiConnectState, viewDelegate.deviceBleConnectState
            ).setOnDeviceSettingListener(object : DeviceSettingDialog.OnDeviceSettingListener {
                override fun connectBle(dialog: DeviceSettingDialog, enable: Boolean) {
                    dialog.dismiss()
                    checkBleOpenStateAndConnectState(false)
                }

                override fun connectWifi(dialog: DeviceSettingDialog, enable: Boolean) {
                    dialog.dismiss()
                    checkWifiOpenStateAndConnectState(false)
                }

                override fun removeDevice(dialog: DeviceSettingDialog) {
                    dialog.dismiss()
                    showRemoveDeviceDialog()
                }

                override fun removeDeviceCache(dialog: DeviceSettingDialog) {
                    dialog.dismiss()
                    showRemoveDeviceCacheDialog()
                }
            })
        }
    }

    /**
     * Removes both saved configs for this deviceId and leaves any open link alone. The next
     * connect with scanDevice false then opens a QR scan.
     */
    fun showRemoveDeviceCacheDialog() {
        ConfirmDialog.show(this@ServeDeviceDetailActivity).setCanceledOnTouchOutside(true)
            .setMessage(getString(R.string.serve_device_remove_cache_confirm_tips))
            .setCancelText(getString(R.string.common_cancel))
            .setConfirmText(getString(R.string.common_confirm))
            .setListener(object : ConfirmDialog.DialogListener {
                override fun onCancel(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                }

                override fun onConfirm(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                    DeviceSharedPreferenceManager.getInstance().removeDeviceWifiConfig(deviceId)
                    DeviceSharedPreferenceManager.getInstance().removeDeviceBleConfig(deviceId)
                    viewDelegate.showToast(getString(R.string.serve_device_remove_cache_success))
                }
            })
    }

    /**
     * Only sends the delete request; the result and the cleanup are handled in
     * observeDeviceDeleteLiveData.
     */
    fun showRemoveDeviceDialog() {
        ConfirmDialog.show(this@ServeDeviceDetailActivity).setCanceledOnTouchOutside(true)
            .setMessage(getString(R.string.serve_device_remove_confirm_tips))
            .setCancelText(getString(R.string.common_cancel))
            .setConfirmText(getString(R.string.common_confirm))
            .setListener(object : ConfirmDialog.DialogListener {
                override fun onCancel(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                }

                override fun onConfirm(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                    devicesModel.deviceDelete(id)
                }
            })
    }

    /**
     * 开始连接蓝牙
     */
    private fun startConnectBle() {
        bleConnectListener = object : BleConnectListener {
            override fun onStartConnect(deviceId: String) {
                viewDelegate.showProgress(getString(R.string.serve_connect_device_loading))
                YMLogUtils.writeLog(TAG, "ble start connect device")
            }

            override fun onConnectFail(deviceId: String) {
                runOnUiThread {
                    viewDelegate.hideProgress()
                    // A failed connection clears the shared state and the config the same way a
                    // user disconnect does.
                    releaseBleService()
                    YMLogUtils.writeLog(TAG, "ble connect fail")
                }
            }

            override fun onConnectSuccess(deviceId: String) {
                runOnUiThread {
                    viewDelegate.hideProgress()
                    YMLogUtils.writeLog(TAG, "ble connect success")
                    DeviceBleConnectedLiveData.postValue(deviceId)
                    communicationService?.createNotificationChannel()
                    val bleConfig = DeviceConfig.getInstance().bleConfig
                    viewDelegate.saveLastDeviceBleDeviceCode(bleConfig.deviceCode)
                    viewDelegate.saveDeviceBleConfig(
                        DeviceBleConfig(
                            deviceId,
                            bleConfig.deviceCode,
                            bleConfig.ssid,
                            bleConfig.pass
                        )
                    )
                    sendRealDataToDevice()
                }
            }

            override fun onDisConnected(deviceId: String) {
                runOnUiThread {
                    // A drop only flips the delegate's flag.
                    viewDelegate.deviceBleConnectState = false
                    YMLogUtils.writeLog(TAG, "ble discount connected")
                }
            }
        }
        // Nothing happens if the communication service has not bound yet.
        communicationService?.connectToBle(deviceId, bleConnectListener)
    }

    /**
     * 开始连接Wifi
     */
    private fun startConnectWifi() {
        networkConnectListener = object : NetworkConnectListener {
            override fun onStartConnect(deviceId: String) {
                viewDelegate.showProgress(getString(R.string.serve_connect_device_loading))
            }

            override fun onConnectSuccess(deviceId: String) {
                runOnUiThread {
                    viewDelegate.hideProgress()
                    DeviceWifiConnectedLiveData.postValue(deviceId)
                    communicationService?.createNotificationChannel()
                    val wifiConfig = DeviceConfig.getInstance().wifiConfig
                    viewDelegate.saveDeviceWifiConfig(
                        DeviceWifiConfig(
                            deviceId,
                            wifiConfig.deviceCode,
                            wifiConfig.ssid,
                            wifiConfig.pass,
                            wifiConfig.bssid
                        )
                    )
                    sendRealDataToDevice()
                }
            }

            override fun onConnectFail(deviceId: String) {
                runOnUiThread {
                    viewDelegate.hideProgress()
                    releaseWifiService()
                }
            }

            override fun onDisConnected(deviceId: String) {
                runOnUiThread {
                    viewDelegate.deviceWifiConnectState = false
                }
            }
        }
        communicationService?.connectToWifi(deviceId, networkConnectListener)
    }

    /**
     * 断掉Ble连接
     */
    fun disconnectNotifyBle() {
        bleNotifyService?.disconnectBle()
    }

    /**
     * The timer is released first so no check fires during teardown. Listeners are removed before
     * unbinding, under the same type checks used when binding. shutdown() lets queued sends finish
     * but accepts no new ones.
     */
    override fun onDestroy() {
        releaseNotifyTimer()
        if (DeviceTypeCodeEnum.isExitConnectDevice(typeCode)) {
            communicationService?.removeNetworkCallbackListener(networkConnectListener)
            communicationService?.removeBleCallbackListener(bleConnectListener)
            unbindService(communicationConnection)
        }
        if (DeviceTypeCodeEnum.isExitWifi(typeCode)) {
            unregisterReceiver(wifiStateReceive)
        }
        if (DeviceTypeCodeEnum.isExitBle(typeCode)) {
            unbindService(bleServiceConnection)
            unregisterReceiver(bleStateReceive)
        }
        threadPool.shutdown()
        super.onDestroy()
    }
}
