/*
 * Keeps the start, end and way points and replans driving routes on the shared AMapNavi engine
 * whenever a point changes. Each plan runs calculateRoute, then an engine callback, then
 * showRoutes, which resets the route adapter to index 0. The adapter's onSelect then calls
 * selectRoute, which redraws every polyline and selects the route in the engine. onCreate must run
 * before any point method, since it sets aMap, aMapNavi and the onSelect hook.
 */
package com.norronor.library_amap.ui.map

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.NaviLatLng
import com.norronor.app.base.framework.BaseActivity
import com.norronor.library_amap.R

/**
 * The route map's base: the map, the start, end and way points, and the routes AMapNavi plans
 * between them (several at once; the one picked in the route list is drawn highlighted and
 * selected for navigation). Locating is allowed once the map SDK's privacy consent is recorded.
 */
open class BaseGeneralMapActivity : BaseActivity<GeneralMapDelegate>(), AMapNaviListener {

    val TAG: String = javaClass.simpleName
    var startLatlng: NaviLatLng? = null
    var endLatlng: NaviLatLng? = null
    private val wayLatLngs = ArrayList<NaviLatLng>()
    var calculateSuccess = false
    /**
     * Route ids from the last plan, in the same order as the route adapter's rows, so a row index
     * maps straight to an engine id.
     */
    private var routeIds = IntArray(0)
    private val routeLines = ArrayList<Polyline>()
    private var startMarker: Marker? = null
    private var locationMarker: Marker? = null
    lateinit var aMap: AMap
    lateinit var aMapNavi: AMapNavi

    /** The AMap SDKs work only after the privacy consent (MapService.init) is recorded. */
    val sdkAuthSuccess: Boolean
        get() = MapsInitializer.privacyShow && MapsInitializer.privacyAgree

    val defaultOption: AMapLocationClientOption
        get() = AMapLocationClientOption()
            .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            .setInterval(2000)
            .setNeedAddress(true)
            .setOnceLocation(false)

    override fun getDelegateClass() = GeneralMapDelegate::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map view needs each lifecycle call forwarded, and onCreate must come before map is
        // read on the next line.
        viewDelegate.mapViewBinding.mapView.onCreate(savedInstanceState)
        aMap = viewDelegate.mapViewBinding.mapView.map
        // getInstance returns the shared engine; NaviActivity gets the same one, so the route
        // selected here is the one it starts.
        aMapNavi = AMapNavi.getInstance(applicationContext)
        aMapNavi.addAMapNaviListener(this)
        // Every change of the adapter's selection, including the reset to 0 in showRoutes, redraws
        // the routes through selectRoute.
        viewDelegate.routeAdapter.onSelect = { selectRoute(it) }
    }

    override fun onResume() {
        super.onResume()
        viewDelegate.mapViewBinding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        viewDelegate.mapViewBinding.mapView.onPause()
    }

    override fun onDestroy() {
        // Removed first because the engine outlives this activity and would otherwise keep calling
        // it.
        aMapNavi.removeAMapNaviListener(this)
        viewDelegate.mapViewBinding.mapView.onDestroy()
        super.onDestroy()
    }

    open fun startLocation() {}

    /** Sets the start; with [isCalculate] the routes are planned again. */
    @JvmOverloads
    fun addStartLatLng(latLng: NaviLatLng, isCalculate: Boolean = true) {
        startLatlng = latLng
        if (isCalculate) calculateRoute()
    }

    fun addEndLatLng(latLng: NaviLatLng) {
        endLatlng = latLng
        calculateRoute()
    }

    fun addWayLatLng(latLng: NaviLatLng) {
        wayLatLngs.add(latLng)
        calculateRoute()
    }

    fun clearAllLatLng() {
        startLatlng = null
        endLatlng = null
        wayLatLngs.clear()
        // An empty id list clears the route list and calculateSuccess. selectRoute(0) then finds
        // no valid index and only removes the old lines.
        showRoutes(IntArray(0))
    }

    /** Makes [start] the start and [end] the end, swapping the first and last rows of the list. */
    fun exchangeStartAndPoint(start: NaviLatLng, end: NaviLatLng) {
        startLatlng = start
        endLatlng = end
        // Expects at least one row; with a single row the swap leaves it unchanged. The way points
        // are replanned in reverse order, e.g. A, B becomes B, A.
        val points = viewDelegate.pointAdapter.dataSource
        val first = points[0].poi
        points[0].poi = points[points.size - 1].poi
        points[points.size - 1].poi = first
        viewDelegate.pointAdapter.notifyDataSetChanged()
        wayLatLngs.reverse()
        calculateRoute()
    }

    fun moveMapCamera(latLng: LatLng) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
    }

    fun setStartMarker(latitude: Double, longitude: Double) {
        startMarker = placeMarker(startMarker, latitude, longitude)
    }

    fun setLocationMarker(latitude: Double, longitude: Double) {
        locationMarker = placeMarker(locationMarker, latitude, longitude)
    }

    private fun placeMarker(marker: Marker?, latitude: Double, longitude: Double): Marker {
        // The first call adds a marker and later calls move that same marker, so repeated fixes
        // never stack markers.
        if (marker == null) return aMap.addMarker(MarkerOptions().position(LatLng(latitude, longitude)))
        marker.position = LatLng(latitude, longitude)
        return marker
    }

    /** Hands the picked route to the navigation engine before the navigation page opens. */
    fun startPreNavigation() {
        // Call only after a successful plan, when the adapter's selectIndex is a valid position in
        // routeIds.
        aMapNavi.selectRouteId(routeIds[viewDelegate.routeAdapter.selectIndex])
    }

    private fun calculateRoute() {
        // Cleared at once so nothing treats the old routes as current while the new plan is
        // pending.
        calculateSuccess = false
        val start = startLatlng
        val end = endLatlng
        if (start != null && end != null) {
            // The way points are copied, so later add or reverse calls leave the list handed to
            // the engine unchanged. MULTIPLE_ROUTE asks for several alternatives.
            aMapNavi.calculateDriveRoute(listOf(start), listOf(end), ArrayList(wayLatLngs), AMapNavi.MULTIPLE_ROUTE)
        } else {
            showRoutes(IntArray(0))
        }
    }

    override fun onCalculateRouteSuccess(result: AMapCalcRouteResult) {
        calculateSuccess = true
        showRoutes(result.routeid)
        val bounds = LatLngBounds.Builder()
        // The camera fits every path the engine holds, not only the selected one, with 100 px of
        // padding.
        aMapNavi.naviPaths.values.forEach { path -> path.coordList.forEach { bounds.include(LatLng(it.latitude, it.longitude)) } }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
    }

    override fun onCalculateRouteFailure(result: AMapCalcRouteResult) {
        showRoutes(IntArray(0))
    }

    private fun showRoutes(ids: IntArray) {
        if (ids.isEmpty()) calculateSuccess = false
        routeIds = ids
        viewDelegate.routeAdapter.setDataSource(ids.map { aMapNavi.naviPaths[it]!! })
        viewDelegate.routeAdapter.setSelectIndex(0)
    }

    /** Selects route [index] for navigation and draws it over the others. */
    private fun selectRoute(index: Int) {
        routeLines.forEach { it.remove() }
        routeLines.clear()
        // The old lines are already gone before this check, so an empty or out-of-range index
        // leaves the map with no routes drawn.
        if (index !in routeIds.indices) return
        // Tells the engine which route to navigate, then draws the other routes before the
        // selected one. For example, with three routes and index 1 the order is 0, 2, 1, so the
        // thicker selected line is added last.
        aMapNavi.selectRouteId(routeIds[index])
        (routeIds.indices.filter { it != index } + index).forEach { i ->
            val path = aMapNavi.naviPaths[routeIds[i]]!!
            routeLines.add(aMap.addPolyline(PolylineOptions()
                .addAll(path.coordList.map { LatLng(it.latitude, it.longitude) })
                .color(ContextCompat.getColor(this, if (i == index) R.color.map_route_selected else R.color.map_route_normal))
                .width(if (i == index) 14f else 8f)))
        }
    }
}
