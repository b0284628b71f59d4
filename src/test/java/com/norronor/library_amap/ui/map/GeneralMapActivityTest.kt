/*
 * Drives GeneralMapActivity under Robolectric through locating, searching, picking routes, way
 * points and each navigation mode. setUp grants location permissions, enables GPS, initialises
 * MapService with NormalNavi and binds a CommunicationService. open() builds the activity with
 * optional start and end points and records its controller so tearDown can destroy it. tearDown
 * also restores CastNavi. The helpers reach the page's delegate by reflection, tap RecyclerView
 * rows with real touch events, and answer the search screen with a result list. Tests read the
 * delegate's adapters, the activity's map and the started intents to check each step.
 */
package com.norronor.library_amap.ui.map

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.navi.AMapNavi
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.motuofans.app.R
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.model.bean.PointBean
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.model.enums.MapSearchTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.ui.map.navi.NaviActivity
import com.norronor.library_amap.ui.map.search.MapSearchActivity
import com.norronor.library_amap.utils.MapLocalStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GeneralMapActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every controller from open() or NaviActivity is kept here so tearDown can pause, stop and
     * destroy it. Otherwise those activities would stay alive past the test.
     */
    private val started = mutableListOf<ActivityController<*>>()
    private val service = Robolectric.buildService(CommunicationService::class.java).create().get()
    /**
     * Two fixed points, home and office, serve as the start and end in most tests; their titles
     * are what the assertions look for.
     */
    private val home = PoiItem("", LatLonPoint(30.27, 120.13), "家", "")
    private val office = PoiItem("", LatLonPoint(30.29, 120.16), "公司", "")

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        MapService.INSTANCE.init(app, "key")
        MapService.mapNaviTypeEnum = MapNaviTypeEnum.NormalNavi
        val bind = Intent(app, CommunicationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            ComponentName(app, CommunicationService::class.java), service.onBind(bind))
    }

    @After
    fun tearDown() {
        started.forEach { it.pause().stop().destroy() }
        service.onDestroy()
        // MapService.mapNaviTypeEnum is static, so it is set back to CastNavi after each test.
        MapService.mapNaviTypeEnum = MapNaviTypeEnum.CastNavi
    }

    private fun open(start: PoiItem? = null, end: PoiItem? = null): GeneralMapActivity {
        // Null extras are passed as they are. The start-only tests rely on the page coping with a
        // missing end.
        val intent = Intent(app, GeneralMapActivity::class.java).putExtra("start", start).putExtra("end", end)
        // setup() runs the activity through create, start, resume and visible, and idling the
        // looper afterwards lets posted work such as the location callback finish before the test
        // reads state.
        return Robolectric.buildActivity(GeneralMapActivity::class.java, intent).setup().also { started.add(it); idle() }.get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun fix(lat: Double, lng: Double) = AMapLocation().apply {
        latitude = lat; longitude = lng; description = "文三路附近"; address = "浙江省杭州市西湖区文三路"
    }

    /**
     * The delegate sits in a private field of BaseActivity, so reflection is needed to reach the
     * adapters and bindings.
     */
    private fun delegate(activity: GeneralMapActivity) = com.norronor.app.base.framework.BaseActivity::class.java.getDeclaredField("viewDelegate")
        .let { it.isAccessible = true; it.get(activity) as GeneralMapDelegate }

    /**
     * The row must already be laid out, since findViewByPosition returns null otherwise and the !!
     * fails. A down event and an up event 50 ms later at the row's centre make the adapter's click
     * handling run.
     */
    private fun tap(rv: RecyclerView, position: Int) {
        val child = rv.layoutManager!!.findViewByPosition(position)!!
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun pickResult(activity: Activity, points: List<PoiItem>) {
        // nextStartedActivityForResult consumes the pending request. The result is sent back with
        // that request's intent, so the activity gets the matching request code.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("data", ArrayList(points)))
        idle()
    }

    // The first fix becomes the start row, moves the camera and is cached for the search list
    @Test
    fun openLocatesTheUser() {
        AMapLocationClient.setNextLocation(fix(30.25, 120.15))
        val activity = open()
        // Row 0 is the start point, and its title is the current-location hint rather than an
        // address.
        val row0 = delegate(activity).pointAdapter.getItem(0).poi
        assertEquals(activity.getString(R.string.map_nav_current_location_hint), row0.title)
        assertEquals(30.25, row0.latLonPoint.latitude, 1e-9)
        assertEquals(30.25, activity.aMap.target.latitude, 1e-9)
        // The fix's longitude is also stored in Constants.curLocationLongitude, which the search
        // list reads.
        assertEquals(120.15, com.norronor.library_amap.common.Constants.curLocationLongitude!!, 1e-9)
    }

    // Error path: with the location service off a dialog offers the settings
    @Test
    fun locationServiceOffOffersSettings() {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = open()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        // Confirming the ConfirmDialog has to start the location settings screen for a result.
        dialog.requireView().findViewById<View>(R.id.confirmDialogConfirm).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    // Re-locating puts the location marker on the new fix
    @Test
    fun relocateMovesToTheNewFix() {
        AMapLocationClient.setNextLocation(fix(30.25, 120.15))
        val activity = open()
        AMapLocationClient.setNextLocation(fix(30.31, 120.11))
        activity.findViewById<View>(R.id.ivLocation).performClick()
        idle()
        assertEquals(30.31, activity.aMap.target.latitude, 1e-9)
        assertTrue(activity.aMap.mapScreenMarkers.any { it.position.latitude == 30.31 })
        // The camera and marker follow the new fix, but startLatlng keeps the first one, so
        // re-locating does not change the route's start.
        assertEquals(30.25, activity.startLatlng!!.latitude, 1e-9)
    }

    // A row opens the search; its pick replaces the point, routes are planned
    // and the route picked is selected for navigation
    @Test
    fun searchResultReplacesAPointAndARouteIsPicked() {
        val activity = open(start = home)
        val d = delegate(activity)
        // Tapping row 1 opens MapSearchActivity in SinglePoint mode with position 1, so the pick
        // replaces that row.
        tap(d.mapViewBinding.rvPoint, 1)
        val search = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(MapSearchActivity::class.java.name, search.component!!.className)
        assertEquals(MapSearchTypeEnum.SinglePoint, search.getSerializableExtra("type"))
        assertEquals(1, search.getIntExtra("position", -1))
        // The result list holds home and office; afterwards the last row is office and route
        // planning has succeeded with three routes.
        pickResult(activity, listOf(home, office))
        assertEquals("公司", d.pointAdapter.lastItem.poi.title)
        assertTrue(activity.calculateSuccess)
        assertEquals(3, d.routeAdapter.itemCount)
        tap(d.mapViewBinding.rvRoute, 2)
        assertEquals(2, d.routeAdapter.selectIndex)
        // After tapping route row 2, the engine's current path is the one stored under key 14 in
        // naviPaths.
        assertEquals(AMapNavi.getInstance(app).naviPaths[14], AMapNavi.getInstance(app).naviPath)
    }

    // A way point is added through the search, up to 8 rows
    @Test
    fun addWayPointUpToEightRows() {
        val activity = open(start = home, end = office)
        activity.findViewById<View>(R.id.ivAddWayPoint).performClick()
        val search = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertTrue(search.getBooleanExtra("isAdd", false))
        val via = PoiItem("", LatLonPoint(30.30, 120.14), "途经", "")
        // Eight points come back: home, six via points and office. Their types map to 0 for the
        // start, 2 for each via point and 1 for the end.
        pickResult(activity, listOf(home, via, via, via, via, via, via, office))
        assertEquals(listOf(0, 2, 2, 2, 2, 2, 2, 1), delegate(activity).pointAdapter.dataSource.map { it.type })
        // With eight rows already present, another add only shows the limit toast.
        activity.findViewById<View>(R.id.ivAddWayPoint).performClick()
        assertEquals(activity.getString(R.string.map_add_way_point_more_count), ShadowToast.getTextOfLatestToast())
    }

    // Start and end swap
    @Test
    fun swapStartAndEnd() {
        val activity = open(start = home, end = office)
        activity.findViewById<View>(R.id.ivPointExchange).performClick()
        idle()
        assertEquals(30.29, activity.startLatlng!!.latitude, 1e-9)
        assertEquals("家", delegate(activity).pointAdapter.lastItem.poi.title)
    }

    // Simulate opens navigation with the route's ends; the page then drives along it
    @Test
    fun simulatedNavigationRuns() {
        val activity = open(start = home, end = office)
        activity.findViewById<View>(R.id.btnSimulate).performClick()
        val navi = shadowOf(activity).nextStartedActivity
        // Simulated navigation passes isGps false and the route's end point to NaviActivity, and
        // it records the background location flag in MapLocalStorage.
        assertFalse(navi.getBooleanExtra("isGps", true))
        assertEquals("公司", navi.getParcelableExtra<PointBean>("end")!!.poi.title)
        assertEquals("true", MapLocalStorage.getString("key_background_location_permission"))
        val page = Robolectric.buildActivity(NaviActivity::class.java, navi).setup().also { started.add(it) }.get()
        // Three seconds of looper time let the simulation advance far enough to show
        // remaining-distance text.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        val text = page.findViewById<TextView>(com.norronor.library_amap.R.id.tvNaviInfo)
        assertTrue(text.text.toString(), text.text.contains("剩余"))
    }

    // Error path: no route, only the toast
    @Test
    fun naviWithoutRouteToasts() {
        val activity = open(start = home)
        activity.findViewById<View>(R.id.btnNavi).performClick()
        assertEquals(activity.getString(R.string.map_calculate_route_fail_tips), ShadowToast.getTextOfLatestToast())
        // No route has been planned with only a start point, so pressing navigate shows the
        // failure toast and starts nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    // Cast navigation with no device asks nothing and opens at the default size
    @Test
    fun castNavigationWithoutDeviceUsesDefaultSize() {
        MapService.INSTANCE.setMapNaviTypeEnum(MapNaviTypeEnum.CastNavi)
        val activity = open(start = home, end = office)
        activity.findViewById<View>(R.id.btnNavi).performClick()
        var navi: Intent? = null
        // The navigation page in cast mode is started asynchronously, so this polls for up to 200
        // × 10 ms, about 2 s. With no device, the width and height extras keep their defaults of
        // 1600 and 704.
        repeat(200) { if (navi == null) { Thread.sleep(10); idle(); navi = shadowOf(activity).nextStartedActivity } }
        assertEquals(1600, navi!!.getIntExtra("mapsWidth", 0))
        assertEquals(704, navi!!.getIntExtra("mapsHeight", 0))
        assertTrue(navi!!.getBooleanExtra("isGps", false))
    }

    // Pre-navigation hands the picked route to the engine before the page opens
    @Test
    fun preNavigationSelectsThePickedRoute() {
        MapService.INSTANCE.setMapNaviTypeEnum(MapNaviTypeEnum.PreNavi)
        val activity = open(start = home, end = office)
        val d = delegate(activity)
        tap(d.mapViewBinding.rvRoute, 1)
        activity.findViewById<View>(R.id.btnNavi).performClick()
        assertNotEquals(null, shadowOf(activity).nextStartedActivity)
        // Tapping route row 1 in PreNavi mode makes the path under key 13 the engine's current one
        // before the page opens.
        assertEquals(AMapNavi.getInstance(app).naviPaths[13], AMapNavi.getInstance(app).naviPath)
    }

    // Device and licence ids
    @Test
    fun registerLicenseRegistersTheDeviceToo() {
        // registerLicense stores the licence id and uses the same device id as the terminal name.
        MapService.INSTANCE.registerLicense("licence-1", "gd-device-1")
        assertEquals("licence-1", MapService.INSTANCE.gdLicenseId)
        assertEquals("gd-device-1", MapService.INSTANCE.deviceId)
        assertEquals("gd-device-1", MapService.INSTANCE.terminalName)
    }
}
