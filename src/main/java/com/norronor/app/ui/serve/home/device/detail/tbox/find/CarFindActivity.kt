/*
 * Shows a vehicle's reported position and the phone's own position on an AMap map, keeps the
 * vehicle position fresh by polling, and opens turn-by-turn navigation from the phone to the
 * vehicle. onCreate builds the map and location client, wires marker and button listeners,
 * subscribes to the dashboard heartbeat LiveData, requests the first result and then asks for
 * location permission. Each successful heartbeat stores the car coordinates and address, moves the
 * car marker and schedules the next request five seconds later on the main-thread handler.
 * Location fixes and heartbeat results both call includePoints, which frames the camera only once
 * both positions are known.
 */
package com.norronor.app.ui.serve.home.device.detail.tbox.find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.motuofans.app.R
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.base.util.PermissionSettingUtil
import com.norronor.app.common.Constants
import com.norronor.app.model.DeviceModel
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.ui.map.GeneralMapActivity
import lib.permission.request.PermissionCallback
import lib.permission.request.PermissionRequest
import lib.permission.request.rationale.PermissionRationale
import library.common.framework.logic.ViewModelProviders

/**
 * @description 寻车
 */
class CarFindActivity : BaseActivity<CarFindDelegate>() {

    /**
     * onActivityResult acts only on this request code; it re-checks permission when the user
     * returns with location services enabled.
     */
    private val REQUEST_CODE_LOCATION = 1

    /**
     * Read lazily from the launch intent, empty when absent; it is only forwarded to
     * GeneralMapActivity.
     */
    private val vehicleId: String by lazy {
        intent.getStringExtra("vehicleId") ?: ""
    }
    /**
     * Identifies the device for every dashboard query and for the map license setup before
     * navigation.
     */
    private val equipmentCode: String by lazy {
        intent.getStringExtra("equipmentCode") ?: ""
    }

    /**
     * Runs the delayed polling requests; onDestroy removes all of its callbacks, so no query is
     * posted after the activity is gone.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val homeModel: DeviceModel by lazy {
        ViewModelProviders.of(this, DeviceModel::class.java)
    }

    // 地图控制器类
    var mapView: MapView? = null
    var aMap: AMap? = null

    // 定位类
    var locationClient: AMapLocationClient? = null
    /**
     * Set only by a location fix with errorCode 0; includePoints and the non-car marker branch
     * both read it.
     */
    var currentLocation: AMapLocation? = null

    // 车辆位置
    var carLatitude: Double = 0.0
    /**
     * Both coordinates stay 0.0 until a successful heartbeat arrives; includePoints treats zero or
     * negative values as unknown.
     */
    var carLongitude: Double = 0.0
    var carAddress: String? = null

    override fun getDelegateClass(): Class<CarFindDelegate> {
        return CarFindDelegate::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both privacy calls run before initMap and initMapConfig create the map and the location
        // client.
        MapsInitializer.updatePrivacyShow(this@CarFindActivity, true, true)
        MapsInitializer.updatePrivacyAgree(this@CarFindActivity, true)

        initMap(savedInstanceState)
        initMapConfig()
        setListeners()
        dashboardHeartLiveData()
        // The observer is registered on the line above before this first request, so the result is
        // delivered; true shows a progress indicator and queries at once.
        queryDashboard(true)
        checkLocationPermission()
    }

    override fun onResume() {
        super.onResume()
        // MapView needs the host's resume and pause forwarded to keep rendering in step with the
        // activity.
        viewDelegate.viewBinding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        viewDelegate.viewBinding.mapView.onPause()
    }

    override fun onDestroy() {
        // Location updates stop before the client is destroyed, then the map is destroyed and
        // pending polls are dropped.
        stopLocation()
        locationClient?.onDestroy()
        // 销毁地图
        mapView?.onDestroy()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // 初始化地图控制器对象
        mapView = viewDelegate.viewBinding.mapView
        // The saved state is passed in so MapView.onCreate runs before its map is read below.
        mapView!!.onCreate(savedInstanceState)

        // 初始化地图控制器对象
        aMap = viewDelegate.viewBinding.mapView.map
        val settings: UiSettings? = aMap?.uiSettings
        // 不展示地图缩放按钮
        settings?.isZoomControlsEnabled = false
        // 不显示定位按钮
        settings?.isMyLocationButtonEnabled = false
        // 显示比例尺
        settings?.isScaleControlsEnabled = true
        aMap?.isMyLocationEnabled = false
    }

    private fun initMapConfig() {
        initLocationClient()
        initMarkerListener()
    }

    private fun initLocationClient() {
        // Creating the client only once keeps repeated calls from leaving a second listener
        // running.
        if (null == locationClient) {
            locationClient = AMapLocationClient(applicationContext)
            locationClient?.setLocationOption(viewDelegate.getDefaultOption())
            locationClient?.setLocationListener(mAMapLocationListener)
        }
    }

    private fun initMarkerListener() {
        // Returning true consumes the tap. The car marker opens info type 1 with carAddress; any
        // other marker opens type 2 with the address of currentLocation.
        aMap?.setOnMarkerClickListener { marker ->
            if (marker == viewDelegate.mCarLocationMarker) {
                // 车辆位置
                viewDelegate.showMapInfoWindow(1, carAddress)
            } else {
                // 当前位置
                viewDelegate.showMapInfoWindow(2, currentLocation!!.address)
            }
            true
        }
    }

    private fun setListeners() {

        viewDelegate.setOnClickListener({
            finish()
        }, com.norronor.amap.R.id.v_left)

        viewDelegate.setOnClickListener({
            checkLocationPermission()
        }, R.id.ivLocation)

        viewDelegate.setOnClickListener({
            // Navigation starts only when the shared location in Constants has positive latitude
            // and longitude, which the location listener keeps updated; otherwise the tap does
            // nothing.
            if ((Constants.curLocationLatitude ?: 0.0) > 0.0 && (Constants.curLocationLongitude ?: 0.0) > 0.0) {
                viewDelegate.setMapLicenseConfig(equipmentCode)
                // The navigation type is set on MapService before GeneralMapActivity is started
                // with the start and end points.
                MapService.mapNaviTypeEnum = MapNaviTypeEnum.CastNavi
                val curPoiItem = PoiItem("", LatLonPoint((Constants.curLocationLatitude
                    ?: 0.0), (Constants.curLocationLongitude
                    ?: 0.0)), getString(R.string.str_nav_current_location_hint), "")
                val endPoiItem = PoiItem("", LatLonPoint(carLatitude, carLongitude), carAddress, "")
                GeneralMapActivity.start(this, curPoiItem, endPoiItem, vehicleId)
            }
        }, com.norronor.amap.R.id.btnNavi)
    }

    /**
     * With isOnce false, the request runs after 5000 ms. For example, a success at t=0 schedules
     * the next request at t=5s, and each later success schedules one more.
     */
    private fun queryDashboard(isOnce: Boolean) {
        if (isOnce) {
            viewDelegate.showProgress(null)
            homeModel.dashboardHeartData(equipmentCode)
        } else {
            handler.postDelayed({
                homeModel.dashboardHeartData(equipmentCode)
            }, 5000)
        }
    }

    private fun dashboardHeartLiveData() {
        observe(homeModel.dashBoardHeartLiveData) { result ->
            viewDelegate.hideProgress()
            // A failed result shows its message and schedules no further request, so polling stops
            // until something calls queryDashboard again.
            if (result.isSuccess) {
                // Missing data becomes 0.0, which leaves the map unframed but still places the
                // marker at those values.
                carLatitude = result.data?.latitude ?: 0.0
                carLongitude = result.data?.longitude ?: 0.0
                carAddress = result.data?.address

                viewDelegate.setCarLocation(carLatitude, carLongitude)
                viewDelegate.showMapInfoWindow(1, carAddress)

                includePoints()
                queryDashboard(false)
            } else {
                viewDelegate.showToast(result.msg)
            }
        }
    }

    private fun includePoints() {
        // Framing needs a phone fix and a known car position; whichever arrives second triggers
        // the camera move.
        if (null == currentLocation || carLatitude <= 0.0 || carLongitude <= 0.0)
            return

        val builder = LatLngBounds.Builder()
        builder.include(LatLng(currentLocation!!.latitude, currentLocation!!.longitude))
        builder.include(LatLng(carLatitude, carLongitude))
        // The bounds cover exactly the two points; 350 is the padding kept around them so both
        // markers stay clear of the screen edges.
        val latLngBounds = builder.build()
        // 缩放地图，使所有Marker都在合适的视野内
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 350))
    }

    private fun checkLocationPermission() {
        PermissionRequest().let { easyPermission ->
            easyPermission.permissions = viewDelegate.getPermission().copyOf()
            easyPermission.rationale =
                PermissionRationale(
                    getString(R.string.permission_title_location),
                    getString(R.string.permission_title_location_car_find_tips)
                )
            val callback = object : PermissionCallback() {

                override fun onPermissionsAccess(requestCode: Int) {
                    super.onPermissionsAccess(requestCode)

                    // The user's grant is stored under this key; a denial below stores false.
                    LocalStorage.putBoolean("key_agree_location_permission", true)
                    // A granted permission alone is not enough: if the system location service is
                    // off, a confirm dialog is shown instead of starting location.
                    if (PermissionSettingUtil.isLocServiceEnable(this@CarFindActivity)) {
                        // 开始定位
                        startLocation()
                    } else {
                        ConfirmDialog.show(this@CarFindActivity)
                            .setTitle(getString(R.string.common_tips))
                            .setMessage(
                                getString(
                                    com.norronor.amap.R.string.map_location_permissions_tips
                                )
                            )
                            .setCancelText(getString(R.string.common_cancel))
                            .setConfirmText(getString(R.string.common_confirm))
                            .setListener(
                                LocationSettingsListener(this@CarFindActivity)
                            )
                    }
                }

                override fun onPermissionsDismiss(
                    requestCode: Int,
                    permissions: List<String?>
                ) {
                    super.onPermissionsDismiss(requestCode, permissions)

                    LocalStorage.putBoolean("key_agree_location_permission", false)
                    // Without permission the camera centers on the car, which is still 0.0, 0.0 if
                    // no heartbeat has succeeded yet.
                    viewDelegate.moveMapCamera(carLatitude, carLongitude)
                }
            }
            easyPermission.callback = callback
            // The callback is linked back to its request before request() runs.
            callback.setEasyPermission(easyPermission)
            easyPermission.request()
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_LOCATION -> {
                if (PermissionSettingUtil.isLocServiceEnable(this)) {
                    // 开始定位
                    checkLocationPermission()
                }
            }
        }
    }

    /// 声明定位回调监听器
    private val mAMapLocationListener: AMapLocationListener by lazy {
        // A null location is ignored. A fix with errorCode 0 is stored, copied into Constants for
        // the navigation button, drawn as the GPS marker and used to frame the map; any other code
        // shows errorInfo.
        AMapLocationListener { location ->
            location?.let {
                // 定位成功
                if (it.errorCode == 0) {
                    currentLocation = it
                    // 保存当前定位信息
                    Constants.updateLocationInfo(it)

                    viewDelegate.setGpsLocation(it.latitude, it.longitude)
                    includePoints()
                } else {
                    viewDelegate.showToast(it.errorInfo)
                }
            }
        }
    }

    /**
     * Does nothing when the client has not been created.
     */
    private fun startLocation() {
        locationClient?.startLocation()
    }

    private fun stopLocation() {
        locationClient?.stopLocation()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, vehicleId: String, equipmentCode: String) {
            // Puts the two extras that the lazy vehicleId and equipmentCode properties read.
            context.startActivity(Intent(context, CarFindActivity::class.java).apply {
                putExtra("vehicleId", vehicleId)
                putExtra("equipmentCode", equipmentCode)
            })
        }
    }
}
