/*
 * Runs the vehicle tab. It loads the vehicle dashboard list, lets the user page through vehicles
 * in a banner, and shows the selected vehicle's parameters, attached devices and function modules.
 * Taps on these open the matching screens. onCreate registers every listener and observer and then
 * requests the list. The list observer and the banner page listener both write the shared
 * selection fields (currentDeviceId, currentDeviceCode, currentDataGroupCode, currentVehicleIndex)
 * before calling queryDeviceParam and getVehicleDashBoardById, which read them. Screen mirroring
 * needs the bound CommunicationService; the capture-permission result creates the H264 projection,
 * which stops on the stop button, on Wi-Fi loss or on destroy.
 */
package com.norronor.app.ui.serve.home.vehicle

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import androidx.annotation.RequiresApi
import com.amap.api.services.core.LatLonPoint
import com.motuofans.app.R
import com.norronor.app.api.responses.DeviceDashboard
import com.norronor.app.api.responses.DeviceParamInfo
import com.norronor.app.base.framework.BaseFragment
import com.norronor.app.base.framework.InfoResult
import com.norronor.app.model.DeviceModel
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.enums.DeviceModuleEnum
import com.norronor.app.model.enums.DeviceTypeCodeEnum
import com.norronor.app.model.observable.DeviceAddLiveData
import com.norronor.app.model.observable.DeviceBleConnectedLiveData
import com.norronor.app.model.observable.DeviceDeleteLiveData
import com.norronor.app.model.observable.DeviceParamLiveData
import com.norronor.app.model.observable.DeviceWifiConnectedLiveData
import com.norronor.app.model.observable.VehicleAddLiveData
import com.norronor.app.model.observable.VehicleDeleteLiveData
import com.norronor.app.ui.serve.ServeHomeFragment
import com.norronor.app.ui.serve.check.VehicleCheckActivity
import com.norronor.app.ui.serve.dvr.VehicleDvrActivity
import com.norronor.app.ui.serve.elecfence.ElectronicFenceActivity
import com.norronor.app.ui.serve.fault.FaultSearchActivity
import com.norronor.app.ui.serve.firmware.FirmwareUpdateActivity
import com.norronor.app.ui.serve.home.device.detail.ServeDeviceDetailActivity
import com.norronor.app.ui.serve.home.vehicle.detail.ServeVehicleDetailActivity
import com.norronor.app.ui.serve.home.vehicle.param.ParamListDialog
import com.norronor.app.ui.serve.other.ServeOtherActivity
import com.norronor.app.ui.serve.rescue.RescueActivity
import com.norronor.app.ui.serve.robbery.RobberyActivity
import com.norronor.app.ui.serve.tire.TireMonitorActivity
import com.norronor.app.ui.serve.track.DriverTrackActivity
import com.norronor.app.ui.tab.dialog.DevelopWaitingDialog
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.ui.map.GeneralMapActivity
import com.norronor.library_amap.ui.map.navi.liveadapter.MediaCodecProjectionLiveH264
import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener

/**
 * @描述: 车辆tab
 */
class ServeVehicleFragment : BaseFragment<ServeVehicleDelegate>() {

    companion object {
        /**
         * Passed to startActivityForResult in initMediaProjection and matched in onActivityResult;
         * results with any other request code are ignored.
         */
        const val REQUEST_CODE_MEDIA_PROJECTION = 0x0010
        fun newInstance() = ServeVehicleFragment()
    }

    /**
     * An empty value means no vehicle is selected, and the guarded module taps then show a tip
     * instead of opening a screen.
     */
    private var currentDeviceId = "" // 当前设备id
    private var currentDeviceCode = "" // 当前设备编码
    /**
     * Nullable because it is copied straight from dashboard or banner data; it is passed as-is to
     * deviceParamList and ParamListDialog.
     */
    private var currentDataGroupCode: String? = null // 当前数据组编码
    /**
     * Position in vehicleDashBoardList; a successful reload with data resets it to 0, and the
     * settings button bounds-checks it before use.
     */
    private var currentVehicleIndex = 0 // 当前车辆index
    /**
     * Copy of the last successful dashboard list; getVehicleDashBoardById searches it by
     * currentDeviceId.
     */
    private val vehicleDashBoardList = mutableListOf<DeviceDashboard>() // 车辆仪表盘
    private val deviceModel: DeviceModel by lazy { ViewModelProviders.of(this, DeviceModel::class.java) }
    /**
     * Null until a vehicle entry is applied; the Robbery module substitutes 0.0 for null.
     */
    private var currentLongitude: Double? = null // 车辆位置经度
    private var currentLatitude: Double? = null // 车辆位置纬度
    private var mediaProjectionManager: MediaProjectionManager? = null
    /**
     * Non-null only while mirroring runs, so the CastNavi and MirrorProjection taps use it as the
     * running flag.
     */
    private var mediaCodecProjectionLive: MediaCodecProjectionLiveH264? = null
    /**
     * Null until onServiceConnected fires after binding, and null again after a disconnect; the
     * mirroring tap checks it first.
     */
    private var communicationService: CommunicationService? = null
    /**
     * Assigned from setVehicleToModuleList only when a dashboard entry matches; module taps read
     * their items through it.
     */
    private lateinit var serveModuleAdapter: ServeVehicleModuleAdapter

    /**
     * 服务连接监听
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast expects the binder of CommunicationService, the service bound in
            // bindCommunicationService.
            communicationService = (iBinder as CommunicationService.LocalBinder).service
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            communicationService = null
        }
    }

    /**
     * 绑定通信服务
     */
    private fun bindCommunicationService() {
        // BIND_AUTO_CREATE starts the service if needed; the binding is made on the activity, so
        // onDestroy unbinds through the same activity.
        requireActivity().bindService(
            Intent(requireActivity(), CommunicationService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Does nothing when the list is empty or no id is selected. Otherwise it copies the first
     * entry whose id equals currentDeviceId into the coordinates and view. Example: ids A and B
     * with B selected applies B's modules and devices. If no entry matches, coordinates become 0.0
     * and both lists are cleared.
     */
    private fun getVehicleDashBoardById() {
        if (vehicleDashBoardList.isNotEmpty() && !TextUtils.isEmpty(currentDeviceId)) {
            val matching = vehicleDashBoardList.filter { it.id == currentDeviceId }
            if (matching.isNotEmpty()) {
                currentLatitude = matching[0].latitude
                currentLongitude = matching[0].longitude
                viewDelegate.setDeviceParamVisible(matching[0].supportDashboard)
                serveModuleAdapter = viewDelegate.setVehicleToModuleList(matching[0].moduleList)
                viewDelegate.setVehicleToDeviceList(matching[0].funcList)
            } else {
                currentLatitude = 0.0
                currentLongitude = 0.0
                viewDelegate.setDeviceParamVisible(false)
                viewDelegate.setVehicleToDeviceList(null)
                viewDelegate.setVehicleToModuleList(null)
            }
        }
    }

    /**
     * 初始化屏幕镜像权限
     *
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initMediaProjection() {
        // The capture is granted only to an app with a foreground service of type mediaProjection.
        communicationService?.createNotificationChannel()
        mediaProjectionManager = requireActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE)
            as MediaProjectionManager
        // The manager is kept in a field because onActivityResult calls getMediaProjection on it
        // when the REQUEST_CODE_MEDIA_PROJECTION result arrives.
        startActivityForResult(
            mediaProjectionManager!!.createScreenCaptureIntent(), REQUEST_CODE_MEDIA_PROJECTION
        )
    }

    /**
     * 观察仪表盘列表
     */
    private fun observeDashboardListLiveData() {
        observe(deviceModel.dashboardListLiveData, this::dashboardListObserver)
    }

    /**
     * On an empty or null list, this clears the selection and marks that no vehicle exists; in
     * that branch addAll adds nothing, since the data is null or empty. On failure it shows a
     * toast, clears hasVehicle and leaves the cached list and selection as they were.
     */
    private fun dashboardListObserver(info: InfoResult<List<DeviceDashboard>>) {
        if (info.isSuccess) {
            if (info.data.isNullOrEmpty()) {
                currentDeviceId = ""
                currentDeviceCode = ""
                currentDataGroupCode = ""
                currentLatitude = 0.0
                currentLongitude = 0.0
                viewDelegate.hasVehicle = false
                vehicleDashBoardList.clear()
                info.data?.let { vehicleDashBoardList.addAll(it) }
                viewDelegate.setVehicleToDeviceList(null)
            } else {
                vehicleDashBoardList.clear()
                vehicleDashBoardList.addAll(info.data!!)
                // The first vehicle becomes the selection, and its ids must be set before
                // getVehicleDashBoardById and queryDeviceParam read them.
                currentVehicleIndex = 0
                currentDeviceId = info.data!![0].id
                currentDeviceCode = info.data!![0].deviceCode
                currentDataGroupCode = info.data!![0].dataGroupCode
                viewDelegate.setVehicleName(info.data!![0].name)
                viewDelegate.setVehicleBannerList(info.data)
                viewDelegate.setVehicleBannerIndex(0)
                viewDelegate.hasVehicle = true
                getVehicleDashBoardById()
                queryDeviceParam()
                // Compared with true because the value may be null; after a vehicle add, the first
                // banner is selected again through the facade.
                if (true == VehicleAddLiveData.value) {
                    // 手动切换banner
                    viewDelegate.vehicleBannerFacade.onBannerSelected(0)
                }
            }
            // Runs for both success branches, so the banner shows only when at least one vehicle
            // came back.
            viewDelegate.setVehicleBannerVisible(!info.data.isNullOrEmpty())
        } else {
            viewDelegate.showToast(info.msg)
            viewDelegate.hasVehicle = false
        }
    }

    /**
     * 设备添加或删除的回调
     */
    private fun observeDeviceAddAndDeleteLiveData() {
        // Every add or delete of a device or vehicle leads to a full reload of the dashboard list,
        // which then reselects the first vehicle.
        observe(DeviceAddLiveData) {
            queryDashboardList()
        }
        observe(VehicleAddLiveData) {
            queryDashboardList()
        }
        observe(DeviceDeleteLiveData) {
            observeDeviceAddAndDeleteLiveDataDone()
        }
        observe(VehicleDeleteLiveData) {
            observeDeviceAddAndDeleteLiveDataDone()
        }
    }

    private fun observeDeviceAddAndDeleteLiveDataDone() {
        queryDashboardList()
    }

    /**
     * 观察设备是否连接
     */
    private fun observeDeviceConnectedLiveData() {
        // The emitted value is the id of the device connected over Wi-Fi; an empty value also ends
        // any running mirroring.
        observe(DeviceWifiConnectedLiveData) {
            viewDelegate.serveVehicleToDeviceAdapter.setConnectWifiToDeviceId(it)
            if (TextUtils.isEmpty(it)) {
                releaseMirrorProjection()
            }
        }
        observe(DeviceBleConnectedLiveData) {
            viewDelegate.serveVehicleToDeviceAdapter.setConnectBleToDeviceId(it)
        }
    }

    private fun observeVehicleParamLiveData() {
        // Shows the parameters flagged top, ordered by topSort; if none are flagged, it shows the
        // first three. Example: five unflagged params show the first three, two unflagged show
        // both, and top params with topSort 2 and 1 show in the order 1, 2. On failure only a
        // toast appears and the adapter keeps its old data.
        observe(deviceModel.deviceParamListLiveData) {
            if (it.isSuccess) {
                val data = arrayListOf<DeviceParamInfo>()
                if (it.data.isNullOrEmpty()) {
                    // do nothing
                } else {
                    val topList = it.data!!.filter { item ->
                        item.top
                    }
                    if (topList.isNotEmpty()) {
                        data.addAll(topList)
                        if (data.size > 1) {
                            data.sortBy { param -> param.topSort }
                        }
                    }
                    if (data.size == 0) {
                        val maxCount = if (it.data!!.size > 3) 3 else it.data!!.size
                        data.addAll(it.data!!.subList(0, maxCount))
                    }
                }
                viewDelegate.vehicleParamAdapter.setDataSource(data)
                viewDelegate.vehicleParamAdapter.notifyDataSetChanged()
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
        // A change signal re-queries the parameters of the vehicle that is selected at that
        // moment.
        observe(DeviceParamLiveData) {
            queryDeviceParam()
        }
    }

    /**
     * 请求仪表盘列表
     */
    private fun queryDashboardList() {
        deviceModel.dashboardList(DashBoardTypeEnum.Vehicle)
    }

    /**
     * 查询车辆参数
     */
    private fun queryDeviceParam() {
        // Reads the current selection, so callers update the selection fields first.
        deviceModel.deviceParamList(currentDeviceId, currentDataGroupCode)
    }

    /**
     * Also works when nothing is mirroring: the null-safe call is skipped and the view is still
     * set to the stopped state.
     */
    private fun releaseMirrorProjection() {
        mediaCodecProjectionLive?.onDestroy()
        mediaCodecProjectionLive = null
        viewDelegate.setMirrorProjectionState(false)
    }

    /**
     * 设置车辆设备列表监听
     */
    private fun setDeviceListListeners() {
        // The DVR opens only when the Wi-Fi-connected device id equals this item's id. Tire
        // pressure uses the vehicle's device code, not the item's. Every other type opens the
        // device detail screen with both the vehicle id and the item id.
        viewDelegate.viewBinding.rvVehicleDevice.addOnItemTouchListener(
            object : SimpleRecyclerClickListener() {
                override fun onItemClick(view: View?, position: Int) {
                    super.onItemClick(view, position)
                    val item = viewDelegate.serveVehicleToDeviceAdapter.getItem(position)
                    when (DeviceTypeCodeEnum.of(item.typeCode)) {
                        DeviceTypeCodeEnum.DrivingRecorder -> { // 车载dvr
                            if (DeviceWifiConnectedLiveData.value == item.id) {
                                VehicleDvrActivity.start(requireActivity())
                            } else {
                                viewDelegate.showToast(getString(R.string.serve_connect_device_wifi_tips))
                            }
                        }
                        DeviceTypeCodeEnum.TirePressure -> { // 胎压监测
                            TireMonitorActivity.start(requireActivity(), currentDeviceCode)
                        }
                        else -> ServeDeviceDetailActivity.start(
                            requireActivity(), currentDeviceId, item.id, item.name, item.icon,
                            item.typeCode, item.dataGroupCode, DashBoardTypeEnum.Vehicle
                        )
                    }
                }
            }
        )
    }

    private fun setListeners() {
        viewDelegate.setOnClickListener({
            // The cast expects ServeHomeFragment as the parent; any other parent throws
            // ClassCastException.
            val parent = parentFragment as ServeHomeFragment
            parent.showVehicleModelDialog()
        }, R.id.btnAdd)
        viewDelegate.setOnClickListener({ // 车辆设置
            // Guards the list access; for example, after an empty reload the list size is 0, so
            // the tap does nothing.
            if (currentVehicleIndex < vehicleDashBoardList.size) {
                ServeVehicleDetailActivity.start(requireActivity(), vehicleDashBoardList[currentVehicleIndex])
            }
        }, R.id.ivSetting)
        viewDelegate.setOnClickListener({ // 车辆参数更多
            ParamListDialog.show(requireActivity(), currentDeviceId, currentDataGroupCode)
        }, R.id.llParamMore)
        viewDelegate.setOnClickListener({ // 上一台车
            viewDelegate.vehicleBannerFacade.setBannerPreSelected()
        }, R.id.iv_pre_vehicle)
        viewDelegate.setOnClickListener({ // 下一台车
            viewDelegate.vehicleBannerFacade.setBannerNextSelected()
        }, R.id.iv_next_vehicle)
        viewDelegate.setOnClickListener({ // 停止镜像
            releaseMirrorProjection()
        }, R.id.ivStopMirror)
    }

    /**
     * 车辆banner监听
     */
    private fun setVehicleBannerListener() {
        // bannerBean is force-unwrapped, so a null bean throws. All selection fields are updated
        // before the two calls below read them.
        viewDelegate.vehicleBannerFacade.setPageListener { index, bannerBean ->
            currentVehicleIndex = index
            currentDeviceId = bannerBean!!.id
            currentDeviceCode = bannerBean.deviceCode
            currentDataGroupCode = bannerBean.dataGroupCode
            viewDelegate.setVehicleName(bannerBean.name)
            viewDelegate.setVehicleBannerIndex(index)
            queryDeviceParam()
            getVehicleDashBoardById()
        }
    }

    /**
     * 车辆功能监听
     */
    private fun setVehicleModuleListener() {
        viewDelegate.viewBinding.rvVehicleModule.addOnItemTouchListener(object : SimpleRecyclerClickListener() {
            override fun onItemClick(view: View?, position: Int) {
                super.onItemClick(view, position)
                val item = serveModuleAdapter.getItem(position)
                // These eight modules need a selected vehicle; with an empty currentDeviceId they
                // show a tip, while the other modules open anyway.
                if (DeviceModuleEnum.of(item.code) in arrayOf(
                        DeviceModuleEnum.CastNavi, DeviceModuleEnum.MapNavi, DeviceModuleEnum.MirrorProjection,
                        DeviceModuleEnum.DriverData, DeviceModuleEnum.Robbery, DeviceModuleEnum.RouteHelp,
                        DeviceModuleEnum.TireMonitor, DeviceModuleEnum.ElectronicFence
                    ) && TextUtils.isEmpty(currentDeviceId)
                ) {
                    viewDelegate.showToast(getString(R.string.home_add_device_tips))
                } else {
                    when (DeviceModuleEnum.of(item.code)) {
                        DeviceModuleEnum.CastNavi -> { // 投屏导航
                            viewDelegate.setMapLicenseConfig(currentDeviceCode)
                            // While mirroring runs, the navi type stays as it is, but the map
                            // screen still opens in the second when below.
                            if (null == mediaCodecProjectionLive) {
                                MapService.mapNaviTypeEnum = MapNaviTypeEnum.CastNavi
                            }
                        }
                        DeviceModuleEnum.MapNavi -> { // 预约导航
                            viewDelegate.setMapLicenseConfig(currentDeviceCode)
                            MapService.mapNaviTypeEnum = MapNaviTypeEnum.PreNavi
                        }
                        DeviceModuleEnum.MirrorProjection -> { // 屏幕镜像
                            if (null == mediaCodecProjectionLive) {
                                // Requires the bound service and a true netConnectionState; a
                                // second tap while mirroring runs does nothing.
                                if (communicationService != null && communicationService!!.netConnectionState) {
                                    viewDelegate.setMapLicenseConfig(currentDeviceCode)
                                    MapService.mapNaviTypeEnum = MapNaviTypeEnum.MirrorProjection
                                    initMediaProjection()
                                } else {
                                    viewDelegate.showToast(getString(R.string.serve_device_connect_tips))
                                }
                            } else {
                                // do nothing
                            }
                        }
                        DeviceModuleEnum.DriverData -> { // 行车数据
                            DriverTrackActivity.start(requireActivity(), currentDeviceId)
                        }
                        DeviceModuleEnum.Dvr -> { // 车载dvr
                            VehicleDvrActivity.start(requireActivity())

                        }
                        DeviceModuleEnum.Robbery -> { //一键报警
                            // Null coordinates become 0.0, the same value used when no dashboard
                            // entry matched.
                            RobberyActivity.start(
                                requireActivity(), currentDeviceId, LatLonPoint(
                                    currentLatitude ?: 0.0, currentLongitude ?: 0.0
                                )
                            )
                        }
                        DeviceModuleEnum.RouteHelp -> { // 道路救援
                            RescueActivity.start(requireActivity(), currentDeviceId)
                        }
                        DeviceModuleEnum.FaultSearch -> { // 故障检索
                            FaultSearchActivity.start(requireActivity())
                        }
                        DeviceModuleEnum.DeviceCheck -> { // 车辆检查
                            VehicleCheckActivity.start(requireActivity(),currentDeviceId)
                        }
                        DeviceModuleEnum.TireMonitor -> { // 胎压监测
                            TireMonitorActivity.start(requireActivity(), currentDeviceCode)
                        }
                        DeviceModuleEnum.FirmwareUpdate -> { // 固件更新
                            FirmwareUpdateActivity.start(requireActivity())
                        }
                        DeviceModuleEnum.OtherTab -> { // 其他
                            ServeOtherActivity.start(requireActivity())
                        }
                        DeviceModuleEnum.ElectronicFence -> { // 电子围栏
                            ElectronicFenceActivity.start(requireActivity(),currentDeviceId)
                        }
                        else -> {
                            DevelopWaitingDialog.show(requireActivity())
                        }
                    }
                    // After the first when has set MapService.mapNaviTypeEnum, both navigation
                    // modules open the same map screen for the current vehicle.
                    when (DeviceModuleEnum.of(item.code)) {
                        DeviceModuleEnum.CastNavi, DeviceModuleEnum.MapNavi -> {
                            GeneralMapActivity.start(requireActivity(), null, null, currentDeviceId)
                        }
                        else -> {}
                    }
                }
            }
        })
    }

    override fun getDelegateClass() = ServeVehicleDelegate::class.java

    /**
     * Only RESULT_OK is handled, so a refused capture leaves mirroring off. A null projection
     * returns early, and communicationService is expected to still be bound at this point.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_MEDIA_PROJECTION -> {
                    val mediaProjection = mediaProjectionManager!!.getMediaProjection(resultCode, data!!)
                        ?: return
                    mediaCodecProjectionLive = MediaCodecProjectionLiveH264(communicationService!!, mediaProjection)
                    mediaCodecProjectionLive!!.startLive()
                    viewDelegate.setMirrorProjectionState(true)
                }
                else -> {}
            }
        }
    }

    /**
     * Listeners and observers are registered before the first queryDashboardList so its result
     * reaches dashboardListObserver. Binding completes asynchronously, so communicationService
     * stays null until onServiceConnected.
     */
    override fun onCreate() {
        super.onCreate()
        setListeners()
        bindCommunicationService()
        setDeviceListListeners()
        setVehicleModuleListener()
        setVehicleBannerListener()
        observeDashboardListLiveData()
        observeVehicleParamLiveData()
        observeDeviceAddAndDeleteLiveData()
        observeDeviceConnectedLiveData()
        queryDashboardList()
    }

    /**
     * Stops any projection and unbinds before super.onDestroy, while requireActivity still returns
     * the activity that made the binding.
     */
    override fun onDestroy() {
        mediaCodecProjectionLive?.onDestroy()
        requireActivity().unbindService(serviceConnection)
        super.onDestroy()
    }
}
