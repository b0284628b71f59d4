/*
 * Shows a route-planning map that takes its start and end points from the launching Intent, or
 * else from an AMapLocationClient fix. The user edits the start, way and end points through
 * MapSearchActivity results. onCreate binds CommunicationService, and once it connects a
 * one-second Timer copies its Wi-Fi and Bluetooth states into fields. The navigate and simulate
 * buttons first check background location permission, then startNaviBeforeCheckType branches on
 * MapService.mapNaviTypeEnum; the cast mode first queries the device on a pooled thread for the
 * map size. Each started navigation goes through realStartNaviPage to NaviActivity, and onDestroy
 * stops the timer, location client, thread pool and service binding.
 */
package com.norronor.library_amap.ui.map

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.DialogFragment

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.app.base.util.PermissionSettingUtil
import com.norronor.common.ParamSettings
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.lcomponent.BaseFun
import com.norronor.library_amap.R
import com.norronor.library_amap.common.Constants
import com.norronor.library_amap.model.bean.PointBean
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.model.enums.MapSearchTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.ui.map.navi.NaviActivity
import com.norronor.library_amap.ui.map.search.MapSearchActivity
import com.norronor.library_amap.utils.FastClickHelper
import com.norronor.library_amap.utils.MapLocalStorage
import com.norronor.util.YMLogUtils

import lib.permission.request.PermissionCallback
import lib.permission.request.PermissionRequest
import lib.permission.request.rationale.PermissionRationale

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener
import library.common.framework.ui.widget.ToastHelper

class GeneralMapActivity : BaseGeneralMapActivity() {

    /**
     * Read once on first access and null when the caller passed no start; in that case the screen
     * locates the user to fill the start row.
     */
    private val startPoint by lazy {
        intent?.getParcelableExtra<PoiItem>("start")
    }
    private val endPoint by lazy {
        intent?.getParcelableExtra<PoiItem>("end")
    }
    /**
     * Falls back to an empty string, so NaviActivity is always given a non-null id.
     */
    private val vehicleId by lazy {
        intent?.getStringExtra("vehicleId") ?: ""
    }

    companion object {
        @JvmStatic
        fun start(
            context: Context,
            start: PoiItem? = null,
            end: PoiItem? = null,
            vehicleId: String? = null,
        ) {
            // Every extra is put even when null; the lazy readers then see null for start and end
            // and an empty vehicle id.
            val intent = Intent(context, GeneralMapActivity::class.java)
            intent.putExtra("start", start)
            intent.putExtra("end", end)
            intent.putExtra("vehicleId", vehicleId)
            context.startActivity(intent)
        }
    }

    /**
     * Request code for MapSearchActivity results; onActivityResult rebuilds every point when it
     * sees this code with RESULT_OK.
     */
    private val REQUEST_SELECT_POINT = 1
    /**
     * Passed to the location settings screen; on return onActivityResult retries the permission
     * flow if location services are now on.
     */
    private val REQUEST_CODE_LOCATION = 2
    var locationClient: AMapLocationClient? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both flags are written by the service timer every second and read when navigation starts;
     * they stay false until the service connects.
     */
    private var wifiConnectState = false
    private var bleConnectState = false
    /**
     * Set in onDestroy so a timer tick that is still running cancels its own task.
     */
    private var isExit = false
    private val serviceTimer = Timer()
    var communicationService: CommunicationService? = null
    /**
     * Set when a point row opens the search screen, so onResume on return skips relocating;
     * onResume clears it again each time.
     */
    var isSearchPoiForResult = false
    private var mSelectByListMarker: Marker? = null
    /**
     * Handed to the service as ret_buffer before the size query, then read with
     * BaseFun.ByteToInt_BigEnd using arguments 4,2 and 6,2.
     */
    private val retBuffer = ByteArray(30)
    /**
     * Defaults sent to NaviActivity whenever the device is not queried or reports a non-positive
     * size.
     */
    private var mapsWidth = 1600    // 设备绘制地图的长
    private var mapsHeight = 704   // 设备绘制地图的宽
    /**
     * Cap on the longer side, applied by calculateMapMaxSize after a device query.
     */
    private var maxDimension = 1900 // 绘制地图的最大的尺寸
    /**
     * Guards the one-time camera move and start marker on the first fix; it is never reset, so
     * later fixes only refine the start row.
     */
    private var isFirstLocation = false   // 首次定位
    /**
     * Set by the locate button; the next fix only moves the marker and camera and then stops
     * locating.
     */
    private var isRetryLocation = false   // 重试定位成功

    /**
     * True for the GPS navigation button and false for simulate; forwarded unchanged to
     * NaviActivity.
     */
    private var isGpsNaviClick = true
    /**
     * Runs the blocking device query off the main thread; shut down in onDestroy.
     */
    private var threadPool: ExecutorService = Executors.newCachedThreadPool()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding first gives the service the most time to connect before a cast navigation needs
        // communicationService.
        bindService()
        initView()
        // Must come before checkLocationPermission, because a granted request calls startLocation,
        // which does nothing while locationClient is null.
        initLocationClient()
        checkLocationPermission()
        setListeners()
        setPointListener()
        setRouteListener()
    }

    private fun initView() {
        // Only points whose LatLonPoint is present are added; a PoiItem without coordinates is
        // ignored here.
        startPoint?.let {
            // 开始定位点
            val latPoint: LatLonPoint? = it.latLonPoint
            latPoint?.run {
                addStartLatLng(
                    NaviLatLng(latitude, longitude)
                )
            }
        }

        endPoint?.let {
            // 结束点
            val latPoint: LatLonPoint? = it.latLonPoint
            latPoint?.run {
                addEndLatLng(
                    NaviLatLng(latitude, longitude)
                )
            }
        }
    }

    override fun onDestroy() {
        // isExit is set before cancelling so a tick already running cancels itself; shutdown lets
        // a queued device query finish but accepts no new task.
        isExit = true
        serviceTimer.cancel()
        locationClient?.onDestroy()
        threadPool.shutdown()
        unbindService(serviceConnection)
        super.onDestroy()
    }

    /**
     * 检查后台定位权限
     */
    private fun checkBackGroundLocationPermission() {
        val backGroundLocationPermission =
            MapLocalStorage.getString("key_background_location_permission")
        // Only the first call ever asks: the flag is stored before the request, so after a denial
        // later presses go straight to startNaviBeforeCheckType.
        if (backGroundLocationPermission.isNullOrEmpty()) {
            MapLocalStorage.putString("key_background_location_permission", "true")
            /**
             * 29 android Q  后台定位权限
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Background location is a separate permission only from API 29; older versions
                // proceed to navigation at once.
                val request = PermissionRequest().apply {
                    this.permissions = arrayOf(viewDelegate.backGroundLocationPermission)
                    this.rationale = PermissionRationale(
                        getString(R.string.permission_title_background_location),
                        getString(R.string.permission_title_background_location_desc)
                    )
                    this.callback = object : PermissionCallback() {
                        override fun onPermissionsAccess(requestCode: Int) {
                            super.onPermissionsAccess(requestCode)
                            startNaviBeforeCheckType()
                        }

                        // A denial does nothing more, so navigation does not start on this press.
                        override fun onPermissionsDismiss(
                            requestCode: Int,
                            permissions: MutableList<String>
                        ) {
                            super.onPermissionsDismiss(requestCode, permissions)
                        }
                    }
                    this.callback.setEasyPermission(this)
                }
                request.request()
            } else startNaviBeforeCheckType()
        } else {
            startNaviBeforeCheckType()
        }
    }

    /**
     * 检查定位权限
     */
    private fun checkLocationPermission() {
        // With location services off, the dialog offers the system settings; the return comes
        // through REQUEST_CODE_LOCATION and retries this flow in onActivityResult.
        if (PermissionSettingUtil.isLocServiceEnable(this)) {
            startLocationChange()
        } else {
            ConfirmDialog.show(this)
                .setTitle(getString(R.string.map_common_tips))
                .setMessage(getString(R.string.map_location_permissions_tips))
                .setCancelText(
                    getString(R.string.common_cancel)
                )
                .setConfirmText(
                    getString(R.string.map_common_confirm)
                )
                .setListener(object : ConfirmDialog.DialogListener {
                    override fun onCancel(dialog: DialogFragment) {
                        dialog.dismissAllowingStateLoss()
                    }

                    override fun onConfirm(dialog: DialogFragment) {
                        PermissionSettingUtil.jumpToAppLocationSetting(
                            this@GeneralMapActivity,
                            REQUEST_CODE_LOCATION
                        )
                        dialog.dismissAllowingStateLoss()
                    }
                })
        }
    }

    /**
     * 改变用户的选择权限
     */
    private fun startLocationChange() {
        // Called from onCreate, the locate button and on return from settings. On grant it locates
        // only when the Intent gave no start; otherwise it centres the camera on that start.
        var request = PermissionRequest()
        request.permissions = arrayOf(*viewDelegate.permission)
        request.rationale = PermissionRationale(
            getString(R.string.map_location_permission_title),
            getString(R.string.map_location_permission_desc)
        )
        request.callback = object : PermissionCallback() {
            override fun onPermissionsAccess(requestCode: Int) {
                super.onPermissionsAccess(requestCode)
                if (startPoint == null) {
                    // do location
                    startLocation()
                } else {
                    moveMapCamera(LatLng(startPoint!!.latLonPoint.latitude, startPoint!!.latLonPoint.longitude))
                }
            }

            override fun onPermissionsDismiss(requestCode: Int, permissions: MutableList<String>) {
                super.onPermissionsDismiss(requestCode, permissions)
            }
        }
        request.callback.setEasyPermission(request)
        request.request()
    }

    private fun initLocationClient() {
        // Created once per Activity with the application context and defaultOption; the lazy
        // listener is built on this first use.
        if (null == locationClient) {
            locationClient = AMapLocationClient(this.applicationContext)
            locationClient!!.setLocationOption(defaultOption)
            locationClient?.setLocationListener(mAMapLocationListener)
        }
    }

    private val mAMapLocationListener: AMapLocationListener by lazy {
        // Handles every fix until stopLocation. A retry fix moves the marker and camera and stops.
        // Otherwise the first fix places the start marker and start row, and locating goes on
        // until a fix with a description arrives.
        AMapLocationListener { aMapLocation: AMapLocation? ->
            if (null != aMapLocation && aMapLocation.errorCode == 0) {
                //解析定位结果
                if (isRetryLocation) {
                    setLocationMarker(aMapLocation.latitude, aMapLocation.longitude)
                    moveMapCamera(LatLng(aMapLocation.latitude, aMapLocation.longitude))
                    isRetryLocation = false
                    stopLocation()
                    return@AMapLocationListener
                } else {
                    // 默认定位起点
                    // 仅获取一次经纬度
                    if (!isFirstLocation) {
                        isFirstLocation = true
                        moveMapCamera(LatLng(aMapLocation.latitude, aMapLocation.longitude))
                        // 设置位置的大头针
                        setStartMarker(aMapLocation.latitude, aMapLocation.longitude)
                        // 设置起点
                        updateStartLocation(aMapLocation.latitude, aMapLocation.longitude)
                        addStartLatLng(NaviLatLng(aMapLocation.latitude, aMapLocation.longitude), false)
                    }

                    // 没有位置描述时继续等待定位结果
                    if (TextUtils.isEmpty(aMapLocation.description)) {
                        // An empty description returns without stopping, so the client keeps
                        // delivering fixes.
                        return@AMapLocationListener
                    }
                    // A new description with an address fills the start row, stops locating and is
                    // stored in Constants. Without an address the listener returns and locating
                    // continues.
                    if (Constants.curLocationDescription != aMapLocation.description) {
                        if (!TextUtils.isEmpty(aMapLocation.address)) {
                            stopLocation()
                            //设置当前名字
                            updateStartLocation(aMapLocation.latitude, aMapLocation.longitude)
                            // 如果第一次不移动地图,就移动
                            val isDefaultEmpty =
                                TextUtils.isEmpty(Constants.curLocationDescription)
                            // The camera moves only when Constants already held a description;
                            // with an empty one it stays where the first fix put it.
                            if (!isDefaultEmpty) {
                                moveMapCamera(
                                    LatLng(
                                        aMapLocation.latitude,
                                        aMapLocation.longitude
                                    )
                                )
                            }
                            // The second argument is !isDefaultEmpty, so it is false for the first
                            // stored description and true when one is replaced.
                            addStartLatLng(
                                NaviLatLng(aMapLocation.latitude, aMapLocation.longitude),
                                !isDefaultEmpty
                            )
                            Constants.updateLocationInfo(aMapLocation)
                        }
                        return@AMapLocationListener
                    }
                }
                // Reached when the description equals the stored one, so nothing changed and
                // locating stops.
                stopLocation()
            } else {
                // A null result or a non-zero errorCode only shows errorInfo; the client is not
                // stopped.
                viewDelegate.showToast(aMapLocation?.errorInfo)
            }
        }
    }

    /**
     * 设置监听器
     */
    private fun setListeners() {
        // 关闭操作
        viewDelegate.setOnClickListener(
            { finish() }, R.id.v_left
        )

        // 重新定位当前位置
        viewDelegate.setOnClickListener(
            {
                // Hides the marker chosen from a list and marks the next fix as a retry, then runs
                // the permission flow again; that flow locates only when no Intent start exists.
                mSelectByListMarker?.isVisible = false
                isRetryLocation = true
                startLocationChange()
            },
            R.id.ivLocation
        )
        viewDelegate.setOnClickListener({ view ->
            run {
                // Both buttons share this path, and the view id alone chooses GPS navigation or
                // simulation.
                isGpsNaviClick = view.id == R.id.btnNavi
                checkBackGroundLocationPermission()
            }
        }, R.id.btnNavi, R.id.btnSimulate)

        // 添加途经点
        viewDelegate.setOnClickListener(
            {
                // Below 8 rows the current POIs go to the search screen so one more point can be
                // added; at 8 a toast refuses.
                if (viewDelegate.pointAdapter.itemCount < 8) {
                    val choicePoi = java.util.ArrayList<PoiItem>(10).apply {
                        viewDelegate.pointAdapter.dataSource.forEach {
                            this.add(it.poi)
                        }
                    }
                    MapSearchActivity.start(
                        this@GeneralMapActivity,
                        REQUEST_SELECT_POINT,
                        MapSearchTypeEnum.MultiPoint,
                        choicePoi,
                        true
                    )
                } else {
                    ToastHelper.showToast(
                        this@GeneralMapActivity,
                        getString(R.string.map_add_way_point_more_count)
                    )
                }
            },
            R.id.ivAddWayPoint
        )


        // Swaps only when both start and end are set: the new start is the old end and the new end
        // is the old start.
        viewDelegate.setOnClickListener({
            startLatlng?.run {
                endLatlng?.run {
                    exchangeStartAndPoint(
                        NaviLatLng(endLatlng!!.latitude, endLatlng!!.longitude),
                        NaviLatLng(startLatlng!!.latitude, startLatlng!!.longitude)
                    )
                }
            }
        }, R.id.ivPointExchange)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The returned list replaces every point. Start, end and way points are cleared and
        // rebuilt, with index 0 as start (type 0), the last as end (type 1) and the rest as way
        // points (type 2). Example: [A, B, C] gives A start, B way, C end.
        if (requestCode == REQUEST_SELECT_POINT) {
            if (resultCode == Activity.RESULT_OK) {
                var poiLists =
                    data?.getSerializableExtra("data") as ArrayList<PoiItem>?
                /**
                 * 过滤地址数据，如果地址经纬度为空，不显示
                 */
                if (poiLists != null) {
                    // 不超过两个点的情况，不需要过滤
                    if (poiLists.size > 2) {
                        // With more than two entries, those without coordinates are dropped; with
                        // two or fewer they stay, so the start and end rows keep their place even
                        // when not located.
                        val dataSource =
                            java.util.ArrayList<PoiItem>()
                        for (item in poiLists) {
                            val latLonPoint = item.latLonPoint
                            if (latLonPoint != null) {
                                dataSource.add(item)
                            }
                        }
                        poiLists = dataSource
                    }
                    /**
                     * 清空所有的起终点和途经点
                     */
                    clearAllLatLng()
                    val data = ArrayList<PointBean>()
                    for (position in poiLists.indices) {
                        // A one-entry list only takes this branch, so it gets a start row and no
                        // end row.
                        if (position == 0) {
                            // 起点
                            data.add(
                                PointBean(
                                    0,
                                    poiLists[position]
                                )
                            )
                            if (poiLists[position].latLonPoint != null) {
                                addStartLatLng(
                                    NaviLatLng(
                                        poiLists[position].latLonPoint.latitude,
                                        poiLists[position].latLonPoint.longitude
                                    )
                                )
                            }
                            /**
                             * 当path里只有一个点且当前选择的是起点时，不打算规划路径，只移动地图
                             */
                            val locatedPois: MutableList<PoiItem> =
                                java.util.ArrayList<PoiItem>()
                            for (poiItem in poiLists) {
                                val latPoint = poiItem.latLonPoint
                                if (latPoint != null) {
                                    locatedPois.add(poiItem)
                                }
                            }
                            // When only one returned POI has coordinates no route can be planned,
                            // so the camera only moves to it.
                            if (locatedPois.size == 1) {
                                // 移动地图
                                val curPoint = locatedPois[0].latLonPoint
                                moveMapCamera(
                                    LatLng(
                                        curPoint.latitude,
                                        curPoint.longitude
                                    )
                                )
                            }
                        } else if (position == poiLists.size - 1) {
                            // 终点
                            data.add(
                                PointBean(
                                    1,
                                    poiLists[position]
                                )
                            )
                            if (poiLists[position].latLonPoint != null) {
                                addEndLatLng(
                                    NaviLatLng(
                                        poiLists[position].latLonPoint.latitude,
                                        poiLists[position].latLonPoint.longitude
                                    )
                                )
                            }
                        } else {
                            // 途经点
                            data.add(
                                PointBean(
                                    2,
                                    poiLists[position]
                                )
                            )
                            // Way points exist only when the list had over two entries, and those
                            // lists were filtered, so latLonPoint is present here.
                            addWayLatLng(
                                NaviLatLng(
                                    poiLists[position].latLonPoint.latitude,
                                    poiLists[position].latLonPoint.longitude
                                )
                            )
                        }
                        // Runs on each iteration; after the last one the adapter holds the full
                        // list.
                        viewDelegate.pointAdapter.setDataSource(data)
                        viewDelegate.pointAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
        // 从设置界面返回后,定位服务可用则重新请求定位权限
        if (requestCode == REQUEST_CODE_LOCATION) {
            // Back from settings: retries the permission flow only if location services are now
            // on.
            if (PermissionSettingUtil.isLocServiceEnable(this)) {
                //已经打开定位
                startLocationChange()
            }
        }
    }

    /**
     * 规划之后是否导航
     */
    private fun startNaviBeforeCheckType() {
        // calculateSuccess comes from the base route planning; without a route every mode only
        // shows a toast, and modes not listed do nothing.
        if (calculateSuccess) {
            when (MapService.mapNaviTypeEnum) {
                MapNaviTypeEnum.PreNavi -> {
                    startPreNavigation()
                    realStartNaviPage()
                }

                // 投屏导航需要先从设备获取地图尺寸
                MapNaviTypeEnum.CastNavi -> {
                    // The page opens later, from the worker thread's UI callback, not here.
                    acquireDimensionByDevice()
                }

                MapNaviTypeEnum.MirrorProjection,
                MapNaviTypeEnum.NormalNavi -> {
                    realStartNaviPage()
                }

                else -> {
                }
            }
        } else {
            viewDelegate.showToast(getString(R.string.map_calculate_route_fail_tips))
        }
    }

    /**
     * 选择了导航后，需要和设备通讯
     */
    private fun acquireDimensionByDevice() {
        // Progress stays up until the worker posts back, and the page opens whatever the device
        // replied.
        viewDelegate.showProgress(null)
        threadPool.execute {
            val dataBuf = byteArrayOf(1)
            communicationService?.ret_buffer = retBuffer
            // Over Wi-Fi or transparent data the map size is queried and then mode 6 (map
            // navigation) is sent; otherwise only mode 5 (simple navigation) is sent and the
            // current size is kept.
            if (wifiConnectState || ParamSettings.isTransparentData) {
                if (communicationService?.Trans_Ins(176, dataBuf, 1) != -1) {
                    // Each value is doubled and replaces the current size only when positive, so a
                    // non-positive result keeps the default 1600x704.
                    val cur_mapsWidth = BaseFun.ByteToInt_BigEnd(retBuffer, 4, 2) * 2
                    if (cur_mapsWidth > 0) mapsWidth = cur_mapsWidth
                    val cur_mapsHeight = BaseFun.ByteToInt_BigEnd(retBuffer, 6, 2) * 2
                    if (cur_mapsHeight > 0) mapsHeight = cur_mapsHeight
                    // Example: if the doubled values are 2400 and 1080, the size sent on becomes
                    // 1900x855.
                    calculateMapMaxSize()
                    YMLogUtils.writeLog(TAG, "get device size is mapsWidth=$mapsWidth mapsHeight=$mapsHeight")
                }

                // 地图导航模式
                dataBuf[0] = 6
                communicationService?.Trans_Ins(
                    160,
                    dataBuf,
                    1,
                    false
                )
                YMLogUtils.writeLog(TAG, "start map navigation model")
            } else {
                // 简易导航模式
                dataBuf[0] = 5
                communicationService?.Trans_Ins(
                    160,
                    dataBuf,
                    1
                )
                YMLogUtils.writeLog(TAG, "start simple navigation model")
            }
            // View work and the Activity start must run back on the main thread.
            this.runOnUiThread {
                viewDelegate.hideProgress()
                realStartNaviPage()
            }
        }
    }

    private fun realStartNaviPage() {
        // The first and last adapter entries are the start and end; the map size is the default
        // unless a cast query changed it.
        NaviActivity.start(
            this,
            isGpsNaviClick,
            viewDelegate.getNaviModelType(wifiConnectState, bleConnectState),
            viewDelegate.pointAdapter.getItem(0),
            viewDelegate.pointAdapter.lastItem,
            vehicleId, mapsWidth, mapsHeight
        )
    }

    /**
     * 定位成功后更新起点
     */
    private fun updateStartLocation(latitude: Double, longitude: Double) {
        // Entry 0 is the start row; its POI becomes the current-location hint at the fix
        // coordinates, and only that row is redrawn.
        viewDelegate.pointAdapter
            .getItem(0)
            .poi = PoiItem(
            "", LatLonPoint(latitude, longitude),
            getString(R.string.map_nav_current_location_hint), ""
        )
        viewDelegate.pointAdapter.notifyItemChanged(0)
    }

    /**
     * 路线选择的监听器
     */
    private fun setRouteListener() {
        viewDelegate.mapViewBinding.rvRoute.addOnItemTouchListener(object :
            SimpleRecyclerClickListener() {
            override fun onItemClick(view: View?, position: Int) {
                super.onItemClick(view, position)
                // Only the highlighted route index changes; no navigation starts from this tap.
                viewDelegate.routeAdapter.setSelectIndex(position)
            }
        })
    }

    /**
     * 设置点击点的监听器
     */
    private fun setPointListener() {
        viewDelegate.mapViewBinding.rvPoint.addOnItemTouchListener(object :
            SimpleRecyclerClickListener() {
            override fun onItemClick(view: View?, position: Int) {
                super.onItemClick(view, position)

                // Set before launching so that onResume on return does not relocate over the
                // points being edited.
                isSearchPoiForResult = true

                val choicePoi =
                    java.util.ArrayList<PoiItem>(10).apply {
                        viewDelegate.pointAdapter.dataSource.forEach {
                            this.add(it.poi)
                        }
                    }
                // With exactly a start and an end the single-point search is used, otherwise
                // multi-point; position tells the search screen which row is being edited.
                MapSearchActivity.start(
                    this@GeneralMapActivity,
                    REQUEST_SELECT_POINT,
                    if (choicePoi.size == 2) MapSearchTypeEnum.SinglePoint else MapSearchTypeEnum.MultiPoint,
                    choicePoi,
                    position
                )
            }
        })
    }

    private fun bindService() {
        val startService = Intent(this, CommunicationService::class.java)
        bindService(startService, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            componentName: ComponentName,
            iBinder: IBinder
        ) {
            // The cast requires the service to run in this process and return its LocalBinder.
            val binder =
                iBinder as CommunicationService.LocalBinder
            communicationService = binder.service
            // 启动一个1S的定时器
            serviceTimer.schedule(object : TimerTask() {
                override fun run() {
                    // Runs at once and then every 1000 ms, copying the service's flags into
                    // fields; a null service makes both false.
                    wifiConnectState = communicationService?.netConnectionState == true
                    bleConnectState = communicationService?.bluetoothConnectionState == true
                    if (isExit) {
                        cancel()
                    }
                }
            }, 0, 1000)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // After a disconnect the timer keeps running and reports false for both states.
            communicationService = null
        }
    }

    /**
     * 计算地图创建的尺寸
     */
    private fun calculateMapMaxSize() {
        // Scales the longer side down to maxDimension and keeps the ratio; sizes within the cap
        // stay. Example: 1600x704 is unchanged, and 2400x1080 gives height 1900*0.45=855 and width
        // 1900. A square above the cap becomes 1000x1000.
        val maxSize = if (mapsWidth < mapsHeight) mapsHeight else mapsWidth
        if (maxSize > maxDimension) {
            if (mapsWidth > mapsHeight) {
                mapsHeight =
                    (maxDimension * (mapsHeight.toFloat() / mapsWidth)).toInt()
                mapsWidth = maxDimension
            } else if (mapsWidth < mapsHeight) {
                mapsWidth =
                    (maxDimension * (mapsWidth.toFloat() / mapsHeight)).toInt()
                mapsHeight = maxDimension
            } else {
                mapsWidth = 1000
                mapsHeight = 1000
            }
        }
    }

    /**
     * 回到页面时，没有起点则重新定位
     */
    override fun onResume() {
        super.onResume()
        // Relocates on return only when there is no Intent start, not right after a point search,
        // and not when FastClickHelper.isFastClick(60000) reports true.
        if (startPoint == null && !isSearchPoiForResult && !FastClickHelper.isFastClick(60000)) {
            startLocation()
        }
        isSearchPoiForResult = false
    }

    /**
     * 开启定位
     */
    override fun startLocation() {
        // sdkAuthSuccess is held by the base class; until it is true this call does nothing.
        if (sdkAuthSuccess) {
            locationClient?.startLocation()
        }
    }

    private fun stopLocation() {
        // Called by the listener once a usable fix is handled, so the client stops delivering
        // updates.
        locationClient?.stopLocation()
    }
}
