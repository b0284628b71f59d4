/*
 * Drives the service tab: it loads the user's vehicle list, shows the selected vehicle in a banner
 * with its dashboard, parameter summary and a map, and opens feature screens from a module grid.
 * Picking a vehicle, either from the list result or from the banner page listener, sets
 * currentVehicleId and currentVehicleCode, and every later query, connection and screen launch
 * reads them. Wifi and Bluetooth links to the device go through the bound CommunicationService.
 * Each connect path first checks that no other vehicle holds the link, then goes through system
 * settings, a QR scan or runtime permissions, and on success posts the vehicle id into a shared
 * connected LiveData. State broadcasts and activity results re-enter these checks, and onDestroy
 * releases both links, the timers, the services and the receivers.
 */
package com.norronor.app.ui.serve

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.DialogFragment

import com.amap.api.maps.MapView
import com.amap.api.services.core.LatLonPoint
import com.clj.fastble.data.BleDevice
import com.motuofans.app.R
import com.norronor.app.api.responses.DeviceParamInfo
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.app.base.dialog.KnowDialog
import com.norronor.app.base.framework.BaseFragment
import com.norronor.app.base.util.PermissionSettingUtil
import com.norronor.app.model.CarModel
import com.norronor.app.model.DeviceModel
import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.bean.DeviceWifiConfig
import com.norronor.app.model.enums.DeviceModuleEnum
import com.norronor.app.model.enums.EquipmentTypeEnum
import com.norronor.app.model.enums.ScanTypeEnum
import com.norronor.app.model.observable.DeviceBleConnectedLiveData
import com.norronor.app.model.observable.DeviceParamLiveData
import com.norronor.app.model.observable.DeviceWifiConnectedLiveData
import com.norronor.app.model.observable.VehicleAddLiveData
import com.norronor.app.model.observable.VehicleDeleteLiveData
import com.norronor.app.ui.message.MessageCenterActivity
import com.norronor.app.ui.serve.check.VehicleCheckActivity
import com.norronor.app.ui.serve.device.add.CarAddActivity
import com.norronor.app.ui.serve.dvr.VehicleDvrActivity
import com.norronor.app.ui.serve.elecfence.ElectronicFenceActivity
import com.norronor.app.ui.serve.fault.FaultSearchActivity
import com.norronor.app.ui.serve.firmware.FirmwareUpdateActivity
import com.norronor.app.ui.serve.home.device.detail.tbox.find.CarFindActivity
import com.norronor.app.ui.serve.home.vehicle.param.ParamListDialog
import com.norronor.app.ui.serve.other.ServeOtherActivity
import com.norronor.app.ui.serve.rescue.RescueActivity
import com.norronor.app.ui.serve.robbery.RobberyActivity
import com.norronor.app.ui.serve.scan.QrCodeActivity
import com.norronor.app.ui.serve.tire.TireMonitorActivity
import com.norronor.app.ui.serve.track.DriverTrackActivity
import com.norronor.app.ui.tab.dialog.DevelopWaitingDialog
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.common.DeviceConfig
import com.norronor.comunication.ble.notify.BLENotifyService
import com.norronor.comunication.callback.BleConnectListener
import com.norronor.comunication.callback.NetworkConnectListener
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.service.NotifyBarService
import com.norronor.library_amap.ui.map.GeneralMapActivity

import lib.permission.request.PermissionCallback
import lib.permission.request.PermissionRequest
import lib.permission.request.rationale.PermissionRationale
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.scan.BleScanner

import java.util.Arrays
import java.util.Timer
import java.util.TimerTask

import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener

/**
 * ServeDelegate supplies the views, adapters, permission arrays and config-saving helpers that
 * this controller drives; all selection and connection state below lives only as long as this
 * instance.
 */
class ServeFragment : BaseFragment<ServeDelegate>() {
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Every use is a safe
     * call, so calls made before binding become no-ops, and state checks compare the result with
     * true or false instead of assuming a value.
     */
    private var communicationService: CommunicationService? = null
    private var bleNotifyService: BLENotifyService? = null
    private val deviceModel by lazy { ViewModelProviders.of(this, DeviceModel::class.java) }
    private val carModel by lazy { ViewModelProviders.of(this, CarModel::class.java) }
    /**
     * Non-null only while the five-second parameter refresh runs; checkVehicleParamHeartBeat uses
     * null to avoid starting a second timer.
     */
    private var homeVehicleParamTimer: Timer? = null
    /**
     * An empty string means no vehicle is selected; module clicks and the map tap treat empty as
     * that case.
     */
    private var currentVehicleId = ""
    private var currentVehicleCode = ""
    /**
     * Null until a dashboard result arrives. Consumers fall back to 0.0, and the map tap treats
     * 0.0 or below as having no known position.
     */
    private var currentLatitude: Double? = null
    private var currentLongitude: Double? = null
    private var currentAddress: String? = null
    /**
     * Set when a BLE scan sees a matching device name and read in onScanFinished to decide whether
     * to report that nothing was found; it is then reset for the next scan.
     */
    private var isExitDevice = false
    // 地图参数
    private var mapView: MapView? = null
    /**
     * Used together with isClicked to detect a short tap on the map: ACTION_DOWN records this
     * time, and ACTION_UP counts as a tap only within 800 ms of it.
     */
    private var lastClickTime = 0L
    private var isClicked = false
    // 蓝牙是否为请求而开启代码
    private var bleConnectDeviceHandler = false
    // wifi是否为请求而开启代码
    private var wifiConnectDeviceHandler = false
    // 通知权限是否已经确认弹框提醒了
    private var notifyPermissionAuthed = false
    /**
     * Receives the communication service binder. If the service reports that it is not running
     * yet, it is also started, so it does not depend only on this binding.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast assumes the binder comes from CommunicationService, which is the only
            // service bound with this connection.
            communicationService = (iBinder as CommunicationService.LocalBinder).service
            if (communicationService?.getServiceRunStatus() == false) {
                requireActivity().startService(viewDelegate.communicationIntent)
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            communicationService = null
        }
    }
    /**
     * Created eagerly but only scheduled once the notify service connects. releaseNotifyTimer
     * cancels it and sets it to null.
     */
    private var notifyTimer: Timer? = Timer()
    private var notifyTimeTask: TimerTask? = null
    private val bleServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            bleNotifyService = (iBinder as BLENotifyService.LocalBinder).service
            // Lets the notify service open Bluetooth itself before the polling below begins.
            bleNotifyService?.setCanOpenBluetooth(true)
            // 定时检查通知监听服务
            notifyTimeTask = object : TimerTask() {
                override fun run() {
                    rebindNotificationListenerService()
                }
            }
            // The first check runs after 200 ms and then every 5000 ms on the Timer's own thread.
            // rebindNotificationListenerService stops this timer once polling is no longer needed.
            notifyTimer?.schedule(notifyTimeTask, 200, 5000)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            bleNotifyService = null
        }
    }
    /**
     * Continues a wifi connect only when wifi has just turned on and the switch was requested
     * through the confirm dialog, which armed wifiConnectDeviceHandler; other enable events are
     * ignored.
     */
    private var wifiStateReceive: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            // Defaults to 0 when the extra is missing, and 0 is not WIFI_STATE_ENABLED, so such
            // broadcasts do nothing.
            val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
            if (wifiState == WifiManager.WIFI_STATE_ENABLED && wifiConnectDeviceHandler) {
                // Passes false so that the saved config or a QR scan is used, rather than
                // connecting straight away.
                checkWifiOpenStateAndConnectState(false)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private var bleStateReceive: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
            if (blueState == BluetoothAdapter.STATE_ON && bleConnectDeviceHandler) {
                checkBleOpenStateAndConnectState(false)
            }
        }
    }

    /**
     * Routes the returns from the notification listener settings screen and from the two QR scan
     * screens. Scans that end with any result other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 通知监听服务设置返回
            NOTIFY_REQUEST_CODE -> {
                // The result code is not consulted here. Listener access is checked again
                // directly, and if it is granted the Bluetooth permission step resumes.
                if (PermissionSettingUtil.isNLServiceEnabled(requireActivity())) {
                    checkBluetoothPermission()
                } else {
                    viewDelegate.showToast(getString(R.string.serve_notify_message_unopen))
                }
            }
            SCAN_WIFI_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Passing true skips the saved-config lookup and the QR branch, and goes
                    // straight to the permission request and the connect.
                    checkWifiOpenStateAndConnectState(true)
                }
            }
            SCAN_BLE_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    checkBleOpenStateAndConnectState(true)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Listeners and observers are set up before queryVehicleList starts the first load. Services
     * are then bound and receivers registered, and onDestroy undoes all of these.
     */
    override fun onCreate() {
        super.onCreate()
        setListeners()
        setVehicleBannerListener()
        setDeviceModuleListener()
        observeVehicleListLiveData()
        observeDeviceDeleteLiveData()
        observeVehicleParamLiveData()
        observeVehicleAddLiveData()
        observeVehicleDeleteLiveData()
        observeDeviceDashBoardLiveData()
        observeDeviceConnectedLiveData()
        initData()
        queryVehicleList()
        bindCommunicationService()
        bindBLENotifyService()
        registerWifiStateReceive()
        registerBleStateReceive()
    }

    /**
     * Registered on the activity rather than the fragment, so onDestroy must unregister it on the
     * same activity.
     */
    private fun registerWifiStateReceive() {
        val wifiFilter = IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
        requireActivity().registerReceiver(wifiStateReceive, wifiFilter)
    }

    @SuppressLint("MissingPermission")
    private fun registerBleStateReceive() {
        val bleFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        requireActivity().registerReceiver(bleStateReceive, bleFilter)
    }

    private fun bindCommunicationService() {
        // BIND_AUTO_CREATE creates the service if needed; serviceConnection may also start it so
        // that it keeps running.
        requireActivity().bindService(viewDelegate.communicationIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun bindBLENotifyService() {
        requireActivity().bindService(Intent(requireActivity(), BLENotifyService::class.java), bleServiceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun initData() {
        // Fills the module grid from the delegate's module array; setDeviceModuleListener resolves
        // taps by each item's code.
        viewDelegate.serveModuleAdapter.setDataSource(viewDelegate.deviceModuleArrays)
        viewDelegate.serveModuleAdapter.notifyDataSetChanged()
    }

    private fun queryVehicleList() {
        // The result arrives through vehicleListLiveData and is handled in
        // observeVehicleListLiveData. This runs again after any vehicle add or delete.
        carModel.vehicleMoreList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is set up here because it needs the view binding's MapView and the saved state
        // bundle.
        initMap(savedInstanceState)
    }

    /**
     * Public, so the host can drop the notify service's Bluetooth link; it is also called before
     * each new BLE scan.
     */
    fun disconnectNotifyBle() {
        bleNotifyService?.disconnectBle()
    }

    /**
     * 车辆列表更新成功
     */
    private fun observeVehicleListLiveData() {
        // On success the first record becomes the selected vehicle and the banner is reset to
        // index 0. An empty or missing list clears the selection and hides the banner. On error
        // only the message is shown, and the previous selection stays.
        observe(carModel.vehicleListLiveData) {
            if (it.isSuccess) {
                var hasVehicle = false
                if (it.data?.records?.isNotEmpty() == true) {
                    hasVehicle = true
                    currentVehicleId = it.data!!.records[0].id
                    currentVehicleCode = it.data!!.records[0].equipmentCode ?: ""
                    viewDelegate.setVehicleBannerIndex(0)
                    viewDelegate.vehicleBannerList = it.data!!.records
                    viewDelegate.setVehicleName(it.data!!.records[0].vehicleBrand)
                    // Only the dashboard is queried here; the parameter list loads when the banner
                    // page listener fires or when DeviceParamLiveData changes.
                    queryDeviceDashboard()
                    // After an add signal, page 0 is also reported as selected to the banner
                    // facade, on top of the dashboard query above.
                    if (VehicleAddLiveData.value == true) {
                        viewDelegate.vehicleBannerFacade.onBannerSelected(0)
                    }
                } else {
                    // Clearing both values makes every vehicle-bound module show the add-vehicle
                    // tip.
                    currentVehicleId = ""
                    currentVehicleCode = ""
                    viewDelegate.vehicleBannerList = null
                }
                viewDelegate.setVehicleBannerVisible(hasVehicle)
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
    }

    /**
     * 获取车辆仪表盘参数成功
     */
    private fun observeDeviceDashBoardLiveData() {
        // Caches address and coordinates for the map tap and the robbery screen, then starts or
        // stops the parameter refresh according to the equipment state. Null data still clears the
        // cached position, because each field is assigned from a safe call.
        observe(deviceModel.dashboardLiveData) {
            if (it.isSuccess) {
                val dashBoard = it.data
                currentAddress = dashBoard?.address
                currentLatitude = dashBoard?.latitude
                currentLongitude = dashBoard?.longitude
                viewDelegate.setDeviceDashBoard(it.data)
                checkVehicleParamHeartBeat(dashBoard?.equipmentState)
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
    }

    /**
     * 车辆参数列表成功
     */
    private fun observeVehicleParamLiveData() {
        // Shows only the pinned parameters, in topSort order; if none are pinned it falls back to
        // the first three entries. Example: five items with two pinned (topSort 2 and 1) show
        // those two ordered 1, 2, while five unpinned items show items 0 to 2. A null or empty
        // list clears the adapter.
        observe(deviceModel.deviceParamListLiveData) {
            if (it.isSuccess) {
                val result = mutableListOf<DeviceParamInfo>()
                if (it.data?.isNotEmpty() == true) {
                    val topList = it.data?.filter { p -> p.top }
                    if (topList?.isNotEmpty() == true) {
                        result.addAll(topList)
                        if (result.size > 1) {
                            result.sortWith { o1, o2 -> compareValues(o1.topSort, o2.topSort) }
                        }
                    }
                    if (result.size == 0) {
                        // Caps the slice at three so that subList never runs past the list; a
                        // two-item list gives end = 2.
                        val end = if (it.data!!.size > 3) 3 else it.data!!.size
                        result.addAll(it.data!!.subList(0, end))
                    }
                }
                viewDelegate.vehicleParamAdapter.setDataSource(result)
                viewDelegate.vehicleParamAdapter.notifyDataSetChanged()
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
        // Any value posted to this shared LiveData, whatever posts it, reloads the parameters for
        // the vehicle selected at that moment.
        observe(DeviceParamLiveData) {
            queryDeviceParam()
        }
    }

    /**
     * 监听车辆列表添加结果
     */
    private fun observeVehicleAddLiveData() {
        // Only the change notification matters here; observeVehicleListLiveData reads the value
        // itself to decide whether to reselect page 0.
        observe(VehicleAddLiveData) {
            queryVehicleList()
        }
    }

    /**
     * 成功删除车辆
     */
    private fun observeVehicleDeleteLiveData() {
        // The posted value is the id of a deleted vehicle. Links are released only when it is the
        // selected vehicle, and the list is reloaded in every case.
        observe(VehicleDeleteLiveData) {
            if (it == currentVehicleId) {
                // 当前已经连接wifi
                if (communicationService?.getNetConnectionState() == true) {
                    releaseWifiService()
                }
                // 当前已经连接蓝牙
                if (communicationService?.getBluetoothConnectionState() == true) {
                    releaseBleService()
                }
            }
            queryVehicleList()
        }
    }

    /**
     * 删除设备成功，则需要断开相关设备的连接
     */
    private fun observeDeviceDeleteLiveData() {
        // On success both the wifi and the Bluetooth release run, whichever channel was in use.
        observe(deviceModel.deviceDeleteLiveData) {
            if (it.isSuccess) {
                releaseWifiService()
                releaseBleService()
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
    }

    /**
     * wifi、蓝牙的连接情况
     */
    private fun observeDeviceConnectedLiveData() {
        // The icons show as connected only when the posted id is non-empty and matches the
        // selected vehicle, so a link held by another vehicle shows as off.
        observe(DeviceWifiConnectedLiveData) {
            viewDelegate.setWifiConnectState(!TextUtils.isEmpty(it) && it == currentVehicleId)
        }
        observe(DeviceBleConnectedLiveData) {
            viewDelegate.setBleConnectState(!TextUtils.isEmpty(it) && it == currentVehicleId)
        }
    }

    private fun queryDeviceDashboard() {
        deviceModel.deviceDashboard(currentVehicleId)
    }

    private fun queryDeviceParam() {
        deviceModel.deviceParamList(currentVehicleId)
    }

    private fun setVehicleBannerListener() {
        // Fires when the banner pages. It switches the selection, recomputes both connection icons
        // from the shared LiveData values, and reloads the parameters and the dashboard. bean is
        // asserted non-null, so a null page bean throws.
        viewDelegate.vehicleBannerFacade.setPageListener { position, bean ->
            currentVehicleId = bean!!.id
            currentVehicleCode = bean.deviceCode ?: ""
            viewDelegate.setVehicleBannerIndex(position)
            viewDelegate.setVehicleName(bean.name)
            viewDelegate.setWifiConnectState(DeviceWifiConnectedLiveData.value == currentVehicleId)
            viewDelegate.setBleConnectState(DeviceBleConnectedLiveData.value == currentVehicleId)
            queryDeviceParam()
            queryDeviceDashboard()
        }
    }

    private fun setListeners() {
        // Both views open the vehicle add screen.
        viewDelegate.setOnClickListener({
            CarAddActivity.start(requireActivity())
        }, R.id.ivAddDevice, R.id.btnAdd)
        viewDelegate.setOnClickListener({
            MessageCenterActivity.start(requireActivity())
        }, R.id.ivMessage)
        // 参数显示
        viewDelegate.setOnClickListener({
            // Opens with the current id even when it is empty.
            ParamListDialog.show(requireActivity(), currentVehicleId)
        }, R.id.llParamMore)
        // 前一辆车
        viewDelegate.setOnClickListener({
            // Paging is left to the facade; the resulting page change comes back through the page
            // listener set in setVehicleBannerListener.
            viewDelegate.vehicleBannerFacade.setBannerPreSelected()
        }, R.id.iv_pre_vehicle)
        // 后一辆车
        viewDelegate.setOnClickListener({
            viewDelegate.vehicleBannerFacade.setBannerNextSelected()
        }, R.id.iv_next_vehicle)
        // 是否需要重新连接wifi
        viewDelegate.setOnClickListener({
            // Acts as a toggle: a live link is released, and otherwise the connect checks run
            // using the saved config. The Bluetooth icon below behaves the same way.
            checkWifiOpenStateAndConnectState(false)
        }, R.id.ivWifiState)
        // 是否需要连接蓝牙
        viewDelegate.setOnClickListener({
            checkBleOpenStateAndConnectState(false)
        }, R.id.ivBluetoothState)
    }

    private fun setDeviceModuleListener() {
        // Dispatches grid taps by the item's code mapped through DeviceModuleEnum. Vehicle-bound
        // modules show the add-vehicle tip when no vehicle is selected, while FaultSearch,
        // DeviceCheck, FirmwareUpdate, OtherTab and Dvr open in any case.
        viewDelegate.viewBinding.moduleList.addOnItemTouchListener(object : SimpleRecyclerClickListener() {
            override fun onItemClick(view: View, position: Int) {
                super.onItemClick(view, position)
                val currentItem = viewDelegate.serveModuleAdapter.getItem(position)
                when (DeviceModuleEnum.of(currentItem.code)) {
                    DeviceModuleEnum.CastNavi -> {
                        if (TextUtils.isEmpty(currentVehicleId)) {
                            viewDelegate.showToast(getString(R.string.home_add_device_tips))
                        } else {
                            // The map license is set from the vehicle code, and the navigation
                            // mode is passed through a static field on MapService rather than
                            // through an intent extra.
                            viewDelegate.setMapLicenseConfig(currentVehicleCode)
                            MapService.mapNaviTypeEnum = MapNaviTypeEnum.CastNavi
                            GeneralMapActivity.start(requireActivity())
                        }
                    }
                    DeviceModuleEnum.MapNavi -> {
                        if (TextUtils.isEmpty(currentVehicleId)) {
                            viewDelegate.showToast(getString(R.string.home_add_device_tips))
                        } else {
                            viewDelegate.setMapLicenseConfig(currentVehicleCode)
                            MapService.mapNaviTypeEnum = MapNaviTypeEnum.PreNavi
                            GeneralMapActivity.start(requireActivity())
                        }
                    }
                    // 劫车防盗
                    DeviceModuleEnum.Robbery -> {
                        if (TextUtils.isEmpty(currentVehicleId)) {
                            viewDelegate.showToast(getString(R.string.home_add_device_tips))
                        } else {
                            // A missing coordinate is sent as 0.0.
                            RobberyActivity.start(requireActivity(), currentVehicleId, LatLonPoint(currentLatitude
                                    ?: 0.0, currentLongitude ?: 0.0))
                        }
                    }
                    // 救援求助
                    DeviceModuleEnum.RouteHelp -> {
                        if (TextUtils.isEmpty(currentVehicleId)) {
                            viewDelegate.showToast(getString(R.string.home_add_device_tips))
                        } else {
                            RescueActivity.start(requireActivity(), currentVehicleId)
                        }
                    }
                    // 故障查询
                    DeviceModuleEnum.FaultSearch -> {
                        FaultSearchActivity.start(requireActivity())
                    }
                    // 驾驶数据
                    DeviceModuleEnum.DriverData -> {
                        if (TextUtils.isEmpty(currentVehicleId)) {
                            viewDelegate.showToast(getString(R.string.home_add_device_tips))
                        } else {
                            DriverTrackActivity.start(requireActivity(), currentVehicleId)
                        }
                    }
                    // 车辆检测
                    DeviceModuleEnum.DeviceCheck -> {
                        // Launched with the current id even when it is empty.
                        VehicleCheckActivity.start(requireActivity(), currentVehicleId)
                    }
                    // 胎压监测
                    DeviceModuleEnum.TireMonitor -> {
                        if (TextUtils.isEmpty(currentVehicleId)) {
                            viewDelegate.showToast(getString(R.string.home_add_device_tips))
                        } else {
                            // Tire monitoring is given the vehicle code, not the id.
                            TireMonitorActivity.start(requireActivity(), currentVehicleCode)
                        }
                    }
                    // 固件升级
                    DeviceModuleEnum.FirmwareUpdate -> {
                        FirmwareUpdateActivity.start(requireActivity())
                    }
                    // 其他
                    DeviceModuleEnum.OtherTab -> {
                        ServeOtherActivity.start(requireActivity())
                    }
                    // 电子围栏
                    DeviceModuleEnum.ElectronicFence -> {
                        if (TextUtils.isEmpty(currentVehicleId)) {
                            viewDelegate.showToast(getString(R.string.home_add_device_tips))
                        } else {
                            ElectronicFenceActivity.start(requireActivity(), currentVehicleId)
                        }
                    }
                    // 电子行车记录仪
                    DeviceModuleEnum.Dvr -> {
                        VehicleDvrActivity.start(requireActivity())
                    }
                    else -> {
                        // Codes with no matching branch, including ones the enum does not map,
                        // show the waiting dialog.
                        DevelopWaitingDialog.show(requireActivity())
                    }
                }
            }
        })
    }

    /**
     * 设备类型为NORMAL时定时刷新车辆参数，否则停止刷新
     */
    private fun checkVehicleParamHeartBeat(equipmentState: String?) {
        // Each dashboard result re-evaluates this. A NORMAL state keeps one timer polling
        // parameters every 5 s after a 5 s delay; any other state tears it down, so a later NORMAL
        // result starts a fresh timer.
        if (EquipmentTypeEnum.of(equipmentState) == EquipmentTypeEnum.NORMAL) {
            if (homeVehicleParamTimer == null) {
                homeVehicleParamTimer = Timer()
                homeVehicleParamTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // Runs on the timer thread and reads the id selected at that moment, so
                        // paging the banner changes the polled vehicle without restarting the
                        // timer.
                        queryDeviceParam()
                    }
                }, 5000, 5000)
            }
        } else {
            destroyVehicleParamTimer()
        }
    }

    private fun destroyVehicleParamTimer() {
        // A cancelled Timer cannot be scheduled again, so the reference is dropped and a new Timer
        // is made next time.
        homeVehicleParamTimer?.purge()
        homeVehicleParamTimer?.cancel()
        homeVehicleParamTimer = null
    }

    private fun initMap(savedInstanceState: Bundle?) {
        mapView = viewDelegate.viewBinding.mapView
        // MapView needs its lifecycle calls forwarded; this onCreate is paired with the onResume,
        // onPause, onSaveInstanceState and onDestroy forwarding below.
        mapView!!.onCreate(savedInstanceState)
        // A down followed by an up within 800 ms counts as a tap. Example: down at t=1000 and up
        // at t=1500 is a tap, while up at t=1900 is ignored. A tap opens the find-vehicle screen
        // only when a vehicle code is known and the position is known.
        mapView!!.map.setOnMapTouchListener { motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastClickTime = System.currentTimeMillis()
                    isClicked = true
                }
                MotionEvent.ACTION_UP -> {
                    // Clearing the flag makes extra up events from the same gesture open nothing.
                    if (isClicked && System.currentTimeMillis() - lastClickTime < 800) {
                        isClicked = false
                        if (!TextUtils.isEmpty(currentVehicleCode)) {
                            // Both values must be above zero; a null value counts as 0.0 and fails
                            // this test.
                            if ((currentLatitude ?: 0.0) > 0.0 && (currentLongitude ?: 0.0) > 0.0) {
                                CarFindActivity.start(requireActivity(), currentVehicleId, currentVehicleCode)
                            } else {
                                viewDelegate.showSnackbar(getString(R.string.serve_vehicle_point_not_find_tips))
                            }
                        } else {
                            viewDelegate.showToast(getString(R.string.serve_add_vehicle_use_map_tips))
                        }
                    }
                }
            }
        }
    }

    /**
     * wifi是否连接
     * 未连接，则打开wifi，并且弹出扫描码连接
     */
    private fun checkWifiOpenStateAndConnectState(requestConnect: Boolean) {
        // A wifi link held by another vehicle blocks the action with a notice. Otherwise the call
        // toggles: a live link is released. If wifi is off, a dialog sends the user to settings.
        // If wifi is on, requestConnect true goes straight to permissions, while false uses this
        // vehicle's saved config or starts a QR scan.
        if (!TextUtils.isEmpty(DeviceWifiConnectedLiveData.value) && DeviceWifiConnectedLiveData.value != currentVehicleId) {
            KnowDialog.show(requireActivity()).setMessage(getString(R.string.serve_close_other_device_tips))
        } else {
            // 当前已经连接wifi
            if (communicationService?.getNetConnectionState() == true) {
                releaseWifiService()
            } else {
                if (!PermissionSettingUtil.verifyWifiOpen(requireActivity())) {
                    ConfirmDialog.show(requireActivity()).setMessage(getString(R.string.serve_connect_wifi_auth_tips))
                            .setCancelText(getString(R.string.common_cancel))
                            .setConfirmText(getString(R.string.common_confirm)).setListener(object : ConfirmDialog.DialogListener {
                                override fun onCancel(dialog: DialogFragment) {
                                    dialog.dismissAllowingStateLoss()
                                }

                                override fun onConfirm(dialog: DialogFragment) {
                                    // Set before leaving for settings so that wifiStateReceive
                                    // resumes the flow when wifi reports enabled.
                                    wifiConnectDeviceHandler = true
                                    PermissionSettingUtil.openWifiSettings()
                                    dialog.dismissAllowingStateLoss()
                                }
                            })
                } else {
                    if (requestConnect) {
                        checkWifiPermissionToConnect()
                    } else {
                        // 获取WiFi连接类
                        val deviceWifiConfig = DeviceSharedPreferenceManager.getInstance().getDeviceWifiConfigByDeviceId(currentVehicleId)
                        // With no saved config for this vehicle, the QR scan must supply one; its
                        // OK result comes back through onActivityResult with requestConnect true.
                        if (deviceWifiConfig == null) {
                            QrCodeActivity.start(requireActivity(), SCAN_WIFI_REQUEST_CODE, ScanTypeEnum.ScanWifiConfig)
                        } else {
                            // Builds a wifi config from the saved record before the permission
                            // request.
                            DeviceConfig.WifiConfigBuilder().setDeviceCode(deviceWifiConfig.deviceCode ?: "")
                                    .setSsid(deviceWifiConfig.ssid).setPass(deviceWifiConfig.pass).setBssid(deviceWifiConfig.bssid).build()
                            checkWifiPermissionToConnect()
                        }
                    }
                }
            }
        }
    }

    private fun checkWifiPermissionToConnect() {
        // Requests the delegate's location permissions, copied into a new array, and connects from
        // the access callback; the dismiss callback adds nothing beyond the base class.
        val easyPermission = PermissionRequest()
        val locationPermission = viewDelegate.locationPermission
        easyPermission.permissions = Arrays.copyOf(locationPermission, locationPermission.size)
        val permissionResult = object : PermissionCallback() {
            override fun onPermissionsAccess(requestCode: Int) {
                super.onPermissionsAccess(requestCode)
                startConnectWifi()
            }

            override fun onPermissionsDismiss(requestCode: Int, permissions: List<String>) {
                super.onPermissionsDismiss(requestCode, permissions)
            }
        }
        easyPermission.callback = permissionResult
        // Links the callback back to its request object before request() is called.
        permissionResult.setEasyPermission(easyPermission)
        easyPermission.request()
    }

    private fun startConnectWifi() {
        // Callbacks that touch views are moved to the UI thread. On success the vehicle id is
        // posted as the wifi owner, and the current global wifi config is saved through the
        // delegate under this vehicle id. On failure the link is fully released.
        communicationService?.connectToWifi(currentVehicleId, object : NetworkConnectListener {
            override fun onStartConnect(deviceId: String) {
                viewDelegate.showProgress(getString(R.string.serve_connect_device_loading))
            }

            override fun onConnectSuccess(deviceId: String) {
                requireActivity().runOnUiThread {
                    viewDelegate.hideProgress()
                    // postValue delivers to observers later on the main thread; the icon is
                    // updated by observeDeviceConnectedLiveData, not here.
                    DeviceWifiConnectedLiveData.postValue(currentVehicleId)
                    val wifiConfig = DeviceConfig.getInstance().wifiConfig
                    viewDelegate.saveDeviceWifiConfig(DeviceWifiConfig(currentVehicleId, wifiConfig.deviceCode, wifiConfig.ssid, wifiConfig.pass, wifiConfig.bssid))
                }
            }

            override fun onDisConnected(deviceId: String) {
                // A drop only changes the icon and leaves the posted owner id as it was; only a
                // release clears it.
                requireActivity().runOnUiThread { viewDelegate.setWifiConnectState(false) }
            }

            override fun onConnectFail(deviceId: String) {
                requireActivity().runOnUiThread {
                    viewDelegate.hideProgress()
                    releaseWifiService()
                }
            }
        })
    }

    /**
     * 释放Wifi资源服务
     */
    private fun releaseWifiService() {
        // Clears the service link, the owner id, the icon and the global wifi config, then resets
        // the request flag of any channel that is not connected. It runs the same way whether or
        // not a link exists, and onDestroy relies on that.
        communicationService?.releaseWifi()
        DeviceWifiConnectedLiveData.postValue("")
        viewDelegate.setWifiConnectState(false)
        DeviceConfig.getInstance().wifiConfig = null
        releasePublicResources()
    }

    override fun getDelegateClass() = ServeDelegate::class.java

    @SuppressLint("MissingPermission")
    private fun activateBluetoothSetting() {
        // Scans for BLE devices and connects on the first one whose name passes
        // DeviceConfig.verifyDeviceBleName. If the scan ends without a match, the progress is
        // hidden and a not-found toast is shown.
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                viewDelegate.showProgress(getString(R.string.serve_search_device_tips), false)
            }

            override fun onScanning(result: BleDevice?) {
                val bluetoothDevice = result?.device
                if (bluetoothDevice != null && DeviceConfig.verifyDeviceBleName(bluetoothDevice.name)) {
                    // Marked so that onScanFinished skips the not-found toast. The found device
                    // itself is not passed on, because startConnectBle connects by the selected
                    // vehicle id.
                    isExitDevice = true
                    // 找到设备后停止扫描
                    BleScanner.getInstance().stopLeScan()
                    startConnectBle()
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>) {
                if (!isExitDevice) {
                    viewDelegate.hideProgress()
                    viewDelegate.showToast(getString(R.string.serve_search_ble_err_device_tips))
                }
                // Reset after every scan, so each new scan starts with no match recorded.
                isExitDevice = false
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun startConnectBle() {
        // Follows the same rules as startConnectWifi: on success it posts the Bluetooth owner id,
        // and on failure it releases the Bluetooth link.
        communicationService?.connectToBle(currentVehicleId, object : BleConnectListener {
            override fun onStartConnect(deviceId: String) {
                viewDelegate.showProgress(getString(R.string.serve_connect_device_loading))
            }

            override fun onConnectSuccess(deviceId: String) {
                requireActivity().runOnUiThread {
                    viewDelegate.hideProgress()
                    DeviceBleConnectedLiveData.postValue(currentVehicleId)
                    val bleConfig = DeviceConfig.getInstance().bleConfig
                    // Saves the global BLE config through the delegate under this vehicle id.
                    viewDelegate.saveDeviceBleConfig(DeviceBleConfig(currentVehicleId, bleConfig.deviceCode, bleConfig.ssid, bleConfig.pass))
                }
            }

            override fun onDisConnected(deviceId: String) {
                requireActivity().runOnUiThread { viewDelegate.setBleConnectState(false) }
            }

            override fun onConnectFail(deviceId: String) {
                requireActivity().runOnUiThread {
                    viewDelegate.hideProgress()
                    releaseBleService()
                }
            }
        })
    }

    private fun checkBleOpenStateAndConnectState(requestConnect: Boolean) {
        // Uses the same blocking and toggle rules as the wifi path. When the adapter is off,
        // Android 12 (API S) and later first need the BLUETOOTH_CONNECT runtime permission before
        // enable(), while older versions call enable() directly. Both arm bleConnectDeviceHandler
        // so that bleStateReceive resumes once the adapter turns on.
        if (!TextUtils.isEmpty(DeviceBleConnectedLiveData.value) && DeviceBleConnectedLiveData.value != currentVehicleId) {
            KnowDialog.show(requireActivity()).setMessage(getString(R.string.serve_close_other_device_tips))
        } else {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // 当前已经连接蓝牙
            if (communicationService?.getBluetoothConnectionState() == true) {
                releaseBleService()
            } else {
                // 蓝牙未开启
                if (!bluetoothAdapter.isEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val easyPermission = PermissionRequest()
                        easyPermission.permissions = arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
                        easyPermission.rationale = PermissionRationale(getString(R.string.permission_title_bluetooth), getString(R.string.permission_title_bluetooth_desc))
                        val permissionResult = object : PermissionCallback() {
                            override fun onPermissionsAccess(requestCode: Int) {
                                super.onPermissionsAccess(requestCode)
                                bleConnectDeviceHandler = true
                                // enable() is attempted only when the delegate's own permission
                                // check also passes.
                                if (viewDelegate.checkBluetoothPermission()) {
                                    bluetoothAdapter.enable()
                                }
                            }

                            override fun onPermissionsDismiss(requestCode: Int, permissions: List<String>) {
                                super.onPermissionsDismiss(requestCode, permissions)
                            }
                        }
                        easyPermission.callback = permissionResult
                        permissionResult.setEasyPermission(easyPermission)
                        easyPermission.request()
                    } else {
                        bleConnectDeviceHandler = true
                        bluetoothAdapter.enable()
                    }
                } else {
                    // 检测是否已经打开蓝牙权限（连接notify必须依赖blue权限）
                    if (requestConnect) {
                        // True means the scan screen just returned OK, so the saved-config lookup
                        // is skipped.
                        checkBluetoothPermission()
                    } else {
                        // 获取蓝牙连接类
                        val bleConfig = DeviceSharedPreferenceManager.getInstance().getDeviceBleConfigByDeviceId(currentVehicleId)
                        // With no saved config the QR scan runs; its OK result comes back with
                        // requestConnect true.
                        if (bleConfig == null) {
                            QrCodeActivity.start(requireActivity(), SCAN_BLE_REQUEST_CODE, ScanTypeEnum.ScanBleConfig)
                        } else {
                            DeviceConfig.BleConfigBuilder().setDeviceCode(bleConfig.deviceCode ?: "").setSsid(bleConfig.ssid).setPass(bleConfig.pass).build()
                            checkBluetoothPermission()
                        }
                    }
                }
            }
        }
    }

    private fun checkBluetoothPermission() {
        // Notification listener access is asked for at most once per instance. The first time it
        // is missing, a dialog offers the settings screen; cancelling still sets the flag. After
        // that, or when access is granted, the BLE runtime permissions are requested. On access,
        // the notify service's link is dropped and a scan starts.
        if (!PermissionSettingUtil.isNLServiceEnabled(requireActivity()) && !notifyPermissionAuthed) {
            notifyPermissionAuthed = true
            ConfirmDialog.show(requireActivity()).setMessage(getString(R.string.serve_connect_bluetooth_auth_tips))
                    .setCancelText(getString(R.string.common_cancel))
                    .setConfirmText(getString(R.string.common_confirm)).setListener(object : ConfirmDialog.DialogListener {
                        override fun onCancel(dialog: DialogFragment) {
                            dialog.dismissAllowingStateLoss()
                        }

                        override fun onConfirm(dialog: DialogFragment) {
                            // The return from the settings screen arrives in onActivityResult
                            // under NOTIFY_REQUEST_CODE.
                            PermissionSettingUtil.jumpToNotificationListenerSettings(requireActivity(), NOTIFY_REQUEST_CODE)
                            dialog.dismissAllowingStateLoss()
                        }
                    })
        } else {
            val easyPermission = PermissionRequest()
            val blePermission = viewDelegate.blePermission
            // The delegate's array is copied before it is handed to the request.
            easyPermission.permissions = Arrays.copyOf(blePermission, blePermission.size)
            val permissionResult = object : PermissionCallback() {
                override fun onPermissionsAccess(requestCode: Int) {
                    super.onPermissionsAccess(requestCode)
                    // Drops the notify service's link before the scan begins.
                    disconnectNotifyBle()
                    activateBluetoothSetting()
                }

                override fun onPermissionsDismiss(requestCode: Int, permissions: List<String>) {
                    super.onPermissionsDismiss(requestCode, permissions)
                }
            }
            easyPermission.callback = permissionResult
            permissionResult.setEasyPermission(easyPermission)
            easyPermission.request()
        }
    }

    /**
     * 释放蓝牙资源服务
     */
    private fun releaseBleService() {
        // Mirrors releaseWifiService for the Bluetooth channel and clears the global BLE config.
        communicationService?.releaseBle()
        DeviceBleConnectedLiveData.postValue("")
        viewDelegate.setBleConnectState(false)
        DeviceConfig.getInstance().bleConfig = null
        releasePublicResources()
    }

    private fun releasePublicResources() {
        // 未连接的通道，重置其开启请求标记
        if (communicationService?.getNetConnectionState() == false) {
            wifiConnectDeviceHandler = false
        }
        if (communicationService?.getBluetoothConnectionState() == false) {
            bleConnectDeviceHandler = false
        }
    }

    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        // Stops the notify timer, releases both links, stops and unbinds both services,
        // unregisters the two receivers, stops the parameter timer and destroys the map, all
        // before the base class teardown.
        releaseNotifyTimer()
        releaseWifiService()
        releaseBleService()
        // stopSelf ends the started state; the unbind calls below drop this fragment's bindings.
        bleNotifyService?.stopSelf()
        communicationService?.stopSelf()
        requireActivity().unbindService(serviceConnection)
        requireActivity().unbindService(bleServiceConnection)
        requireActivity().unregisterReceiver(wifiStateReceive)
        requireActivity().unregisterReceiver(bleStateReceive)
        destroyVehicleParamTimer()
        mapView?.onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Forwards the map view's lifecycle, paired with the setup in initMap; onPause and
        // onSaveInstanceState below do the same.
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * 销毁通知定时器
     */
    private fun releaseNotifyTimer() {
        // Cancels the task and the timer. notifyTimer then stays null for the rest of this
        // instance's life, so no later call schedules it again.
        notifyTimeTask?.cancel()
        notifyTimeTask = null
        notifyTimer?.purge()
        notifyTimer?.cancel()
        notifyTimer = null
    }

    fun rebindNotificationListenerService() {
        // Called every 5 s from the notify timer thread. When listener access is granted and the
        // notify service reports connectDeviceEnable as false, the listener component is switched
        // off and on so the system rebinds it. Any other value, including an unbound service,
        // stops the polling.
        if (PermissionSettingUtil.isNLServiceEnabled(requireActivity())) {
            if (bleNotifyService?.connectDeviceEnable == false) {
                val pm = requireActivity().packageManager
                // DONT_KILL_APP keeps the app process running while the component state changes.
                pm.setComponentEnabledSetting(ComponentName(requireActivity(), NotifyBarService::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                pm.setComponentEnabledSetting(ComponentName(requireActivity(), NotifyBarService::class.java), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            } else {
                releaseNotifyTimer()
            }
        }
    }

    /**
     * Public entry point that lets the host update the unread message badge.
     */
    fun setUnReadMessageCount(count: Int) {
        viewDelegate.setUnReadMessageCount(count)
    }

    companion object {
        /**
         * Three distinct codes let onActivityResult tell the settings return apart from the two
         * scan returns.
         */
        const val NOTIFY_REQUEST_CODE = 0x111
        const val SCAN_WIFI_REQUEST_CODE = 0x112
        const val SCAN_BLE_REQUEST_CODE = 0x113

        /**
         * Takes no arguments; all state is loaded after creation through onCreate.
         */
        fun newInstance(): ServeFragment {
            return ServeFragment()
        }
    }
}
