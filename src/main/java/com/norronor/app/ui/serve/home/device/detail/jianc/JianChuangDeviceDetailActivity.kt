/*
 * Shows the detail page of one device and runs its Bluetooth SPP link. Dashboard modules and
 * parameters are fetched through DeviceModel by the server id, while the link, the saved configs
 * and the connected-device check use deviceId. onCreate wires listeners and observers, issues both
 * queries, binds CommunicationService and JiancCommunicationService, and registers a Bluetooth
 * state receiver. A connect request goes through checkBleOpenStateAndConnectState, which
 * disconnects, turns the adapter on, opens a QR scan when no config is saved, or moves on to
 * checkBluetoothPermission; that asks once for notification-listener access, then for BLE
 * permissions, then calls startScanDevice. On success the config is saved and time, city, weather
 * and temperature data are pushed through CommunicationService; the ParamSettings globals set when
 * the SPP service binds are reset in onDestroy.
 */
package com.norronor.app.ui.serve.home.device.detail.jianc

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.norronor.app.api.responses.DeviceParamBody
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.app.base.dialog.KnowDialog
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.util.PermissionSettingUtil
import com.norronor.app.common.Constants
import com.norronor.app.model.DeviceModel
import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.enums.DeviceDetailModuleEnum
import com.norronor.app.model.enums.ScanTypeEnum
import com.norronor.app.model.observable.DeviceBleConnectedLiveData
import com.norronor.app.model.observable.DeviceParamLiveData
import com.norronor.app.ui.serve.device.dialog.DeviceSettingDialog
import com.norronor.app.ui.serve.home.vehicle.param.ParamListDialog
import com.norronor.app.ui.serve.scan.QrCodeActivity
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.common.DeviceConfig
import com.norronor.common.ParamSettings
import com.norronor.comunication.callback.TransparentDataPool
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.emuns.ProductModelEnum
import com.norronor.emuns.StreamType
import com.norronor.jianc.callback.SPPConnectListener
import com.norronor.jianc.service.JiancCommunicationService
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

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener

import com.motuofans.app.R

/**
 * Each instance handles one device: id drives the dashboard, parameter and delete requests, and
 * deviceId drives the Bluetooth link, the saved configs and the comparison with
 * DeviceBleConnectedLiveData.
 */
class JianChuangDeviceDetailActivity : BaseActivity<JianChuangDeviceDetailDelegate>() {
    /**
     * Used as the tag for the YMLogUtils writes in sendRealDataToDevice.
     */
    val TAG = "JianChuangDeviceDetailActivity"

    /**
     * 调用远程服务
     */
    private var communicationService: CommunicationService? = null

    /**
     * 调用spp蓝牙服务
     */
    private var sppCommunicationService: JiancCommunicationService? = null

    /**
     * 连接蓝牙设备标识
     */
    private var bleConnectDeviceHandler = false

    /**
     * 是否已经跳转到通知跳转页面
     */
    private var notifyPermissionAuthed = false
    /**
     * Filled from a successful dashboard result.
     */
    var deviceModel: String = ""
    /**
     * Filled from a successful dashboard result and required to be non-empty by the CastNavi item,
     * so a tap before the dashboard arrives shows the parameter error toast.
     */
    var deviceCode: String? = ""
    /**
     * Server-side id of the device; reads as an empty string when the extra is absent.
     */
    private val id by lazy { intent.getStringExtra("id").orEmpty() }
    /**
     * Bluetooth identity of the device: compared with the name held in DeviceBleConnectedLiveData,
     * used as the key for saved Wi-Fi and BLE configs, and passed to connectSPPBLE.
     */
    private val deviceId by lazy { intent.getStringExtra("deviceId").orEmpty() }
    private val name by lazy { intent.getStringExtra("name").orEmpty() }
    /**
     * Kept nullable and passed unchanged into DeviceParamBody.
     */
    private val cover by lazy { intent.getStringExtra("cover") }
    private val typeCode by lazy { intent.getStringExtra("typeCode").orEmpty() }
    /**
     * Requires the "type" extra, because the non-null cast fails when it is absent; start always
     * supplies it.
     */
    private val type by lazy { intent.getSerializableExtra("type") as DashBoardTypeEnum }
    /**
     * Empty when absent; sent with the parameter list request and passed to ParamListDialog.
     */
    private val dataGroupCode by lazy { intent.getStringExtra("dataGroupCode").orEmpty() }
    /**
     * Created on first use, which is the observer setup in onCreate.
     */
    private val devicesModel by lazy { ViewModelProviders.of(this, DeviceModel::class.java) }

    /**
     * 通知发送定时任务
     */
    private var notifyTimer: Timer? = Timer()

    /**
     * Created each time the SPP service connects, and cancelled and cleared by releaseNotifyTimer.
     */
    private var notifyTimeTask: TimerTask? = null

    /**
     * Connection to the general communication service, which carries the real-time data frames
     * sent after a successful SPP connection.
     */
    private val communicationConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast only holds for a LocalBinder, that is, a service running in the same
            // process.
            communicationService = (iBinder as CommunicationService.LocalBinder).service
            // If the bound service is not running yet, it is also started, so it keeps running
            // after this screen unbinds.
            if (communicationService?.serviceRunStatus == false) {
                startService(viewDelegate.getCommunicationIntent())
            }
            // Runs on every connect; onDestroy clears all of TransparentDataPool's receive
            // listeners.
            communicationService?.createTransparentReceiveListener()
        }

        // Android calls this only when the connection is lost, not on unbindService; after it,
        // every ?. call on the service is skipped.
        override fun onServiceDisconnected(componentName: ComponentName) {
            communicationService = null
        }
    }

    /**
     * Connection to the SPP service; connecting also switches the global settings to transparent
     * data and the JianChuangSpp model, and starts the notification rebind timer.
     */
    private val sppCommunicationConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            sppCommunicationService =
                (iBinder as JiancCommunicationService.LocalBinder).service

            // These globals stay set until onDestroy restores them to false and the common model.
            ParamSettings.isTransparentData = true
            ParamSettings.deviceProductModel = ProductModelEnum.JianChuangSpp.model

            // Started on every connect, so the service keeps running after this screen unbinds.
            startService(viewDelegate.getJiancCommunicationIntent())

            // TimerTask runs on the Timer's background thread, so the rebind is posted to the UI
            // thread.
            notifyTimeTask = object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        rebindNotificationListenerService()
                    }
                }

            }
            // First run after 200 ms, then every 5000 ms until releaseNotifyTimer; once
            // notifyTimer is null, nothing is scheduled.
            notifyTimer?.schedule(notifyTimeTask, 200, 5000)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            sppCommunicationService = null
        }
    }

    companion object {
        /**
         * 跳转系统通知权限返回
         */
        const val NOTIFY_REQUEST_CODE: Int = 0x112
        /**
         * Request code for the QR scan; onActivityResult acts on it only with RESULT_OK.
         */
        const val SCAN_BLE_REQUEST_CODE: Int = 0x114

        /**
         * Packs the arguments as extras; null name or dataGroupCode read back as "" through
         * orEmpty, while cover stays null.
         */
        @JvmStatic
        fun start(
            context: Context,
            id: String,
            deviceId: String,
            name: String?,
            cover: String?,
            typeCode: String,
            dataGroupCode: String?,
            type: DashBoardTypeEnum,
        ) {
            val starter = Intent(context, JianChuangDeviceDetailActivity::class.java)
            starter.putExtra("id", id)
            starter.putExtra("deviceId", deviceId)
            starter.putExtra("name", name)
            starter.putExtra("cover", cover)
            starter.putExtra("typeCode", typeCode)
            starter.putExtra("type", type)
            starter.putExtra("dataGroupCode", dataGroupCode)
            context.startActivity(starter)
        }
    }

    override fun getDelegateClass(): Class<JianChuangDeviceDetailDelegate> =
        JianChuangDeviceDetailDelegate::class.java

    /**
     * Observers are registered before the queries so their results are caught; the services are
     * bound last, and their fields stay null until the connection callbacks run.
     */
    override fun onCreate() {
        super.onCreate()
        setListeners()
        setListListener()
        setMapZoomListener()
        observeDeviceDeleteLiveData()
        observeDeviceParamLiveData()
        observeDeviceConnectedLiveData()
        observeDeviceDashBoardLiveData()
        // Both queries show the loading view, but only the parameter result handler hides it.
        queryDeviceParam()
        queryDeviceDashboard()
        bindServiceByTypeCode()
    }

    /**
     * 绑定通信服务并注册蓝牙状态接收器
     * */
    private fun bindServiceByTypeCode() {
        // Binding is asynchronous, so nothing here may assume either service is available on
        // return.
        bindCommunicationService()
        bindSppCommunicationService()
        // Unregistered in onDestroy.
        registerBleStateReceive()
    }

    /**
     * 启动远程服务
     */
    private fun bindCommunicationService() {
        bindService(
            viewDelegate.getCommunicationIntent(),
            communicationConnection,
            Context.BIND_AUTO_CREATE,
        )
    }

    private fun bindSppCommunicationService() {
        bindService(
            viewDelegate.getJiancCommunicationIntent(),
            sppCommunicationConnection,
            Context.BIND_AUTO_CREATE,
        )
    }

    /**
     * 蓝牙连接状态变化
     * */
    private fun observeDeviceConnectedLiveData() {
        // The live data holds a connected device name, so the icon shows connected only when that
        // name equals deviceId; "" after a release or failure gives false. Example: value "ABC"
        // with deviceId "ABC" gives true, and value "XYZ" gives false.
        observe(DeviceBleConnectedLiveData) {
            viewDelegate.deviceBleConnectState = it == deviceId
        }
    }

    /**
     * 设备Dashboard
     * */
    private fun observeDeviceDashBoardLiveData() {
        // Only a successful result with non-null data updates the fields and the module list;
        // failures are ignored here.
        observe(devicesModel.dashboardLiveData) { result ->
            if (result.isSuccess) {
                result.data?.let {
                    this.deviceCode = it.deviceCode
                    this.deviceModel = it.deviceModel
                    viewDelegate.setFunctionList(it.moduleList)
                }
            }
        }
    }

    /**
     * 删除设备
     * */
    private fun observeDeviceDeleteLiveData() {
        // On success the Bluetooth link is released before the page closes; on failure the server
        // message is shown.
        observe(devicesModel.deviceDeleteLiveData) {
            if (it.isSuccess) {
                releaseBleService() // 删除设备时，释放蓝牙连接服务
                finish()
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
    }

    /**
     * 设备的参数详情
     * */
    private fun observeDeviceParamLiveData() {
        // The loading view is hidden for success and failure alike, which also clears the one
        // shown by the dashboard query.
        observe(devicesModel.deviceParamListLiveData) { result ->
            viewDelegate.hideLoadView()
            if (result.isSuccess) {
                // Combines the page extras with the returned parameter list; the fixed false,
                // false and null arguments are passed as they stand.
                val param = DeviceParamBody(
                    id,
                    name,
                    cover,
                    typeCode,
                    false,
                    false,
                    result.data,
                    null,
                )
                viewDelegate.setDeviceParamDetail(param)
                observeDeviceConnectedLiveData()
            } else {
                viewDelegate.showToast(result.msg)
            }
        }
        // Pinned parameters saved in ParamListDialog reload the page.
        observe(DeviceParamLiveData) { queryDeviceParam() }
    }

    /**
     * 设备Dashboard
     * */
    private fun queryDeviceDashboard() {
        // Result is handled in observeDeviceDashBoardLiveData.
        viewDelegate.showLoadView()
        devicesModel.deviceDashboard(id)
    }

    /**
     * 设备的参数详情
     * */
    private fun queryDeviceParam() {
        // Result is handled in observeDeviceParamLiveData, and the query is run again whenever
        // DeviceParamLiveData emits.
        viewDelegate.showLoadView()
        devicesModel.deviceParamList(id, dataGroupCode)
    }

    /**
     * 重启通知跳转页
     */
    public fun rebindNotificationListenerService() {
        // Does nothing while notification-listener access is not granted, and the timer keeps
        // ticking every 5 s.
        if (PermissionSettingUtil.isNLServiceEnabled(this@JianChuangDeviceDetailActivity)) {
            // The check is "== false", so a null service and a running notify service both fall to
            // the else branch and stop the timer.
            if (sppCommunicationService?.notifyServiceIsRunning == false) {
                // Disabling and then re-enabling the NotifyBarService component, without killing
                // the app, is the step meant to make the system bind the listener again; it
                // repeats on each tick until the service reports running.
                packageManager.setComponentEnabledSetting(
                    ComponentName(
                        this@JianChuangDeviceDetailActivity,
                        NotifyBarService::class.java,
                    ),
                    android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    android.content.pm.PackageManager.DONT_KILL_APP,
                )
                packageManager.setComponentEnabledSetting(
                    ComponentName(
                        this@JianChuangDeviceDetailActivity,
                        NotifyBarService::class.java,
                    ),
                    android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    android.content.pm.PackageManager.DONT_KILL_APP,
                )
            } else {
                releaseNotifyTimer()
            }
        }
    }

    /**
     * 蓝牙状态接收器
     * */
    private val bleStateReceive: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bleState =
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
            // A reconnect happens only when this screen turned the adapter on itself (flag set in
            // checkBleOpenStateAndConnectState, cleared in releaseBleService). A missing extra
            // reads as 0, which never equals STATE_ON.
            if (bleState == BluetoothAdapter.STATE_ON && bleConnectDeviceHandler) {
                checkBleOpenStateAndConnectState(false)
            }
        }
    }

    /**
     * 注册蓝牙关闭开关状态接收器
     */
    private fun registerBleStateReceive() {
        // Receives every adapter state change; the receiver acts only on STATE_ON.
        val filter =
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Registered with the activity context, so it must be unregistered before the activity
        // goes away, which onDestroy does.
        registerReceiver(bleStateReceive, filter)
    }

    /**
     * 释放蓝牙资源
     * */
    private fun releaseBleService() {
        // One try covers the whole sequence: an exception skips the remaining steps but is
        // swallowed, so callers such as the delete handler still go on and finish.
        try {
            bleConnectDeviceHandler = false // 不需要重连设备
            sppCommunicationService?.release()
            // postValue reaches observers later on the main thread, so the delegate's state is
            // also set directly on the next line.
            DeviceBleConnectedLiveData.postValue("")
            viewDelegate.deviceBleConnectState = false
            // Clears the global config that startScanDevice reads its SSID from.
            DeviceConfig.getInstance().bleConfig = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 释放蓝牙通知定时任务资源
     * */
    private fun releaseNotifyTimer() {
        // The task is cancelled before the timer, and both fields end up null, so a second call
        // changes nothing.
        notifyTimeTask?.cancel()
        notifyTimeTask = null

        notifyTimer?.purge()
        notifyTimer?.cancel()
        notifyTimer = null
    }


    /**
     * List点击监听
     * */
    private fun setListListener() {
        // Taps are mapped to adapter positions, and the item's code decides the action.
        viewDelegate.viewBinding.serveDeviceFunctionList.addOnItemTouchListener(object :
            SimpleRecyclerClickListener() {
            override fun onItemClick(view: View, position: Int) {
                super.onItemClick(view, position)
                // Only CastNavi has an action; taps on any other module code are ignored.
                when (viewDelegate.serveDeviceFunctionAdapter.getItem(position).code) {
                    DeviceDetailModuleEnum.CastNavi.state -> {
                        if (!TextUtils.isEmpty(deviceCode)) {
                            // The !! holds because the isEmpty check has already excluded null.
                            viewDelegate.setMapLicenseConfig(deviceCode!!)
                            // The navigation type and stream type are global settings, set before
                            // the map screen opens so that it reads them.
                            MapService.mapNaviTypeEnum = MapNaviTypeEnum.CastNavi
                            ParamSettings.deviceStreamType = StreamType.Image.type
                            GeneralMapActivity.start(this@JianChuangDeviceDetailActivity)
                        } else {
                            viewDelegate.showToast(getString(com.norronor.amap.R.string.common_param_error))
                        }

                    }
                }
            }
        })
    }

    /**
     * 给View设置监听事件
     */
    private fun setListeners() {
        // The settings dialog receives the current BLE state, so it can show the matching connect
        // or disconnect choice.
        viewDelegate.setRightListener {
            DeviceSettingDialog.show(
                this,
                false,
                true,
                DashBoardTypeEnum.SingleDevice, // 默认单设备置顶
                false,
                viewDelegate.deviceBleConnectState,
            ).setOnDeviceSettingListener(object : DeviceSettingDialog.OnDeviceSettingListener {
                override fun connectBle(dialog: DeviceSettingDialog, isConnected: Boolean) {
                    dialog.dismiss()
                    // Acts as a toggle: when the SPP link is up, checkBleOpenStateAndConnectState
                    // releases it, and otherwise it starts the connect flow.
                    checkBleOpenStateAndConnectState(false)
                }

                override fun connectWifi(dialog: DeviceSettingDialog, isWifiConnected: Boolean) {
                    // Wi-Fi is not handled on this page, so the dialog is only dismissed.
                    dialog.dismiss()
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
        // The Bluetooth state icon runs the same connect or disconnect toggle as the settings
        // dialog.
        viewDelegate.setOnClickListener({
            checkBleOpenStateAndConnectState(false)
        }, R.id.ivBleState)

        viewDelegate.setOnClickListener(
            {
                // Saving pinned parameters there emits DeviceParamLiveData, which reloads this
                // page's parameters.
                ParamListDialog.show(this, id, dataGroupCode)
            },
            R.id.llParamMore,
        )
    }

    /**
     * 设置地图图层切换
     * */
    private fun setMapZoomListener() {
        // Each toggle of the switch is passed straight to the delegate's map layer setting.
        viewDelegate.viewBinding.swCastNaviMapTypeSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewDelegate.setMapZoomSwitch(isChecked)
        }
    }

    /**
     * 显示删除设备缓存对话框
     * */
    public fun showRemoveDeviceCacheDialog() {
        // Clearing the cache only removes local configs; the device stays on the server.
        ConfirmDialog.show(this@JianChuangDeviceDetailActivity)
            .setCanceledOnTouchOutside(true)
            .setMessage(getString(R.string.serve_device_remove_cache_confirm_tips))
            .setCancelText(getString(R.string.common_cancel))
            .setConfirmText(getString(R.string.common_confirm))
            .setListener(object : ConfirmDialog.DialogListener {
                override fun onCancel(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                }

                override fun onConfirm(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                    // With the BLE config removed, the next connect attempt finds none and opens
                    // the QR scan.
                    DeviceSharedPreferenceManager.getInstance().removeDeviceWifiConfig(deviceId)
                    DeviceSharedPreferenceManager.getInstance().removeDeviceBleConfig(deviceId)
                    viewDelegate.showToast(getString(R.string.serve_device_remove_cache_success))
                }
            })
    }

    /**
     * 显示删除设备对话框
     * */
    public fun showRemoveDeviceDialog() {
        // Confirming only sends the request; the page closes once observeDeviceDeleteLiveData gets
        // a success.
        ConfirmDialog.show(this@JianChuangDeviceDetailActivity)
            .setCanceledOnTouchOutside(true)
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
     * Decides the next connect step in this order: another device connected, this link up, adapter
     * off, caller asked to skip the saved-config lookup, and finally the saved-config lookup.
     * needScanPermission is true only when returning from a successful QR scan.
     */
    public fun checkBleOpenStateAndConnectState(needScanPermission: Boolean) {
        // Example: value "XYZ" with deviceId "ABC" shows the close-other-device notice and stops;
        // an empty or null value, or "ABC", continues.
        if (!TextUtils.isEmpty(DeviceBleConnectedLiveData.value) && DeviceBleConnectedLiveData.value != deviceId) {
            KnowDialog.show(this).setMessage(getString(R.string.serve_close_other_device_tips))
            return
        }
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // An existing SPP link means the tap is a disconnect.
        if (sppCommunicationService != null && sppCommunicationService?.sppConnected == true) {
            releaseBleService()
        } else if (!bluetoothAdapter.isEnabled) {
            // From Android 12 on, turning the adapter on needs the BLUETOOTH_CONNECT runtime
            // permission, so it is requested first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //权限判断
                val builder = PermissionRequest()
                builder.permissions = arrayOf(android.Manifest.permission.BLUETOOTH_CONNECT)
                builder.rationale = PermissionRationale(
                    getString(R.string.permission_title_bluetooth),
                    getString(R.string.permission_title_bluetooth_desc),
                )
                //监听权限回调
                builder.callback = object : PermissionCallback() {
                    override fun onPermissionsAccess(requestCode: Int) {
                        super.onPermissionsAccess(requestCode)
                        // The flag is set before enabling, so the STATE_ON broadcast that follows
                        // re-enters this method with false and goes on to connect.
                        bleConnectDeviceHandler = true
                        if (viewDelegate.checkBluetoothPermission()) bluetoothAdapter.enable()
                    }

                    // On denial nothing else happens; the flag stays unset and the adapter stays
                    // off.
                    override fun onPermissionsDismiss(
                        requestCode: Int,
                        permissions: MutableList<String>,
                    ) {
                        super.onPermissionsDismiss(requestCode, permissions)
                    }
                }
                //绑定页面
                builder.callback.setEasyPermission(builder)
                //执行请求
                builder.request()
            } else {
                bleConnectDeviceHandler = true // 设置标识符，可以连接设备
                // The adapter turns on asynchronously, and the connect continues from
                // bleStateReceive.
                bluetoothAdapter.enable()
            }
        } else if (needScanPermission) {
            // Goes straight to the permission step without the saved-config lookup.
            checkBluetoothPermission()
        } else {
            // The saved config for this deviceId decides between scanning a QR code and connecting
            // directly.
            val deviceBleConfig =
                DeviceSharedPreferenceManager.getInstance().getDeviceBleConfigByDeviceId(deviceId)
            if (deviceBleConfig == null) {
                // The scan result comes back in onActivityResult under SCAN_BLE_REQUEST_CODE.
                QrCodeActivity.start(this, SCAN_BLE_REQUEST_CODE, ScanTypeEnum.ScanBleConfig)
            } else {
                // Builds the BLE configuration from the saved device code, SSID and password
                // before the permission step.
                DeviceConfig.BleConfigBuilder()
                    .setDeviceCode(deviceBleConfig.deviceCode.orEmpty())
                    .setSsid(deviceBleConfig.ssid).setPass(deviceBleConfig.pass)
                    .build()
                // Leads to startScanDevice once the permissions are granted.
                checkBluetoothPermission()
            }
        }
    }

    private fun checkBluetoothPermission() {
        // The notification-access prompt appears at most once per activity instance; after that,
        // even without access, later calls go to the else branch and request the BLE permissions.
        if (!PermissionSettingUtil.isNLServiceEnabled(this@JianChuangDeviceDetailActivity) && !notifyPermissionAuthed) {
            // Set before the dialog is shown, so a cancel does not bring the prompt back.
            notifyPermissionAuthed = true
            ConfirmDialog.show(this@JianChuangDeviceDetailActivity)
                .setMessage(getString(R.string.serve_connect_bluetooth_auth_tips))
                .setCancelText(getString(R.string.common_cancel))
                .setConfirmText(getString(R.string.common_confirm))
                .setListener(object : ConfirmDialog.DialogListener {
                    override fun onCancel(dialog: DialogFragment) {
                        dialog.dismissAllowingStateLoss()
                    }

                    override fun onConfirm(dialog: DialogFragment) {
                        // The settings screen is opened for a result, and onActivityResult
                        // rechecks access under NOTIFY_REQUEST_CODE.
                        PermissionSettingUtil.jumpToNotificationListenerSettings(
                            this@JianChuangDeviceDetailActivity,
                            NOTIFY_REQUEST_CODE,
                        )
                        dialog.dismissAllowingStateLoss()
                    }
                })
        } else {
            val builder = PermissionRequest()
            // The spread copies the delegate's permission array into a new one.
            builder.permissions = arrayOf(*viewDelegate.getBlePermission())
            builder.callback = object : PermissionCallback() {
                override fun onPermissionsAccess(requestCode: Int) {
                    super.onPermissionsAccess(requestCode)
                    // Order matters: set the current config, release any existing SPP link, then
                    // connect again.
                    viewDelegate.setCurrentDeviceConfig()
                    sppCommunicationService?.release()
                    startScanDevice()
                }

                override fun onPermissionsDismiss(
                    requestCode: Int,
                    permissions: MutableList<String>,
                ) {
                    super.onPermissionsDismiss(requestCode, permissions)
                }
            }
            builder.callback.setEasyPermission(builder)
            builder.request()
        }
    }

    /**
     * 发送实时数据到设备端
     */
    private fun sendRealDataToDevice() {
        // Runs on the IO dispatcher because it sleeps and sends; it is tied to the activity's
        // lifecycle scope.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                Thread.sleep(1000) // 延时1秒后再发送
                // 发送时间信息
                val realData = DataAssemblesUtils.getRealDateByte()
                YMLogUtils.writeLog(TAG, "time is ${BaseFun.GetHexStringFromBytes(realData)}")
                communicationService?.Trans_Ins(
                    28,
                    realData,
                    realData.size,
                    false,
                )

                // 发送城市区域信息
                val cityData = DataAssemblesUtils.getCityByte(
                    "${Constants.curLocationCity}&${Constants.curLocationArea}",
                )
                // The city frame is built from "city&area", for example "CityA&AreaB", using the
                // values cached in Constants.
                YMLogUtils.writeLog(
                    TAG,
                    "city is ${Constants.curLocationCity} & area is ${Constants.curLocationArea}, and data is ${
                        BaseFun.GetHexStringFromBytes(cityData)
                    }",
                )
                communicationService?.Trans_Ins(
                    28,
                    cityData,
                    cityData.size,
                    false,
                )

                // 发送天气信息
                val weatherData = DataAssemblesUtils.getWeatherByte(
                    Constants.curCityWeather ?: getString(R.string.common_unknow),
                )
                YMLogUtils.writeLog(
                    TAG,
                    "weather is ${Constants.curCityWeather}，and data is ${
                        BaseFun.GetHexStringFromBytes(
                            weatherData,
                        )
                    }",
                )
                // Weather and temperature fall back to the common_unknow string when the cached
                // value is null, so a frame is still sent; the logs print the raw value.
                communicationService?.Trans_Ins(
                    28,
                    weatherData,
                    weatherData.size,
                    false,
                )

                // 发送温度信息
                val temperatureData = DataAssemblesUtils.getTemperatureByte(
                    Constants.curCityTemperature ?: getString(R.string.common_unknow),
                )
                YMLogUtils.writeLog(
                    TAG,
                    "temperature is ${Constants.curCityTemperature}，and data is ${
                        BaseFun.GetHexStringFromBytes(
                            temperatureData,
                        )
                    }",
                )
                communicationService?.Trans_Ins(
                    28,
                    temperatureData,
                    temperatureData.size,
                    false,
                )
            } catch (e: java.lang.Exception) {
                // A failure at any step drops the sends that follow it.
                e.printStackTrace()
                YMLogUtils.writeLog(TAG, "sendRealDataToDevice function write real data error")
            }
        }
    }

    /**
     * Handles the return from notification settings and from the QR scan.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NOTIFY_REQUEST_CODE) {
            // When access is now granted, checkBluetoothPermission goes straight to the BLE
            // permission request; otherwise only a toast is shown.
            if (PermissionSettingUtil.isNLServiceEnabled(this@JianChuangDeviceDetailActivity)) {
                checkBluetoothPermission()
            } else {
                viewDelegate.showToast(getString(R.string.serve_notify_message_unopen))
            }
        } else if (requestCode == SCAN_BLE_REQUEST_CODE && resultCode == RESULT_OK) {
            // With true, the flow skips the saved-config lookup and goes straight to the
            // permission step.
            checkBleOpenStateAndConnectState(true)
        }
    }

    /**
     * 开始连接设备
     * */
    private fun startScanDevice() {
        // Reads the SSID from DeviceConfig's current bleConfig, so that config must be set before
        // this runs; a null service skips the connect entirely.
        sppCommunicationService?.connectSPPBLE(
            deviceId,
            DeviceConfig.getInstance().bleConfig.ssid,
            object : SPPConnectListener {
                // Callbacks may arrive off the main thread, so each one hops to the UI thread
                // before touching views or state.
                override fun onConnectFail(deviceName: String?) {
                    runOnUiThread {
                        try {
                            viewDelegate.hideProgress()
                            DeviceBleConnectedLiveData.postValue("")
                            viewDelegate.deviceBleConnectState = false
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onConnectSuccess(deviceName: String?) {
                    runOnUiThread {
                        viewDelegate.hideProgress()
                        // The posted value is the connected device's name, and the connected icon
                        // turns on only if it equals deviceId.
                        DeviceBleConnectedLiveData.postValue(deviceName)
                        val bleConfig = DeviceConfig.getInstance().bleConfig
                        // The last device code and the full config are saved under the connected
                        // name, so later connects find a saved config and skip the QR scan.
                        viewDelegate.saveLastDeviceBleDeviceCode(bleConfig.deviceCode)
                        viewDelegate.saveDeviceBleConfig(
                            DeviceBleConfig(
                                deviceName.orEmpty(),
                                bleConfig.deviceCode,
                                bleConfig.ssid,
                                bleConfig.pass,
                            ),
                        )
                        // Runs only after the config is saved; the data goes out over
                        // CommunicationService one second later.
                        sendRealDataToDevice()
                    }
                }

                // Clears the shared connected value, so other screens also see no device.
                override fun onDisConnected(deviceName: String?) {
                    runOnUiThread {
                        DeviceBleConnectedLiveData.postValue("")
                        viewDelegate.deviceBleConnectState = false
                    }
                }

                // The progress shown here is hidden by the success or failure callback.
                override fun onStartConnect(deviceName: String?) {
                    runOnUiThread {
                        viewDelegate.showProgress(getString(R.string.serve_connect_device_loading))
                    }
                }
            },
        )
    }

    /**
     * The timer is stopped first, so no rebind tick runs during teardown; then the listeners are
     * cleared, both services unbound, the receiver unregistered, and the global settings restored
     * before super.onDestroy.
     */
    override fun onDestroy() {
        releaseNotifyTimer()
        TransparentDataPool.getReceiveListeners().clear()
        unbindService(communicationConnection)
        unbindService(sppCommunicationConnection)
        unregisterReceiver(bleStateReceive)
        ParamSettings.isTransparentData = false
        ParamSettings.deviceProductModel = ProductModelEnum.CommonModel.model
        super.onDestroy()
    }
}
