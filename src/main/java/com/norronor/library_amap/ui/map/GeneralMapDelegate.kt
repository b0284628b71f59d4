/*
 * Builds the route map's screen from general_map_activity. It binds the layout, fills the point
 * list from the intent and attaches both adapters, which BaseGeneralMapActivity then reads and
 * feeds. It also chooses what navigation sends to the device, based on which connections are up.
 */
package com.norronor.library_amap.ui.map

import android.Manifest
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.services.core.PoiItem
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.library_amap.R
import com.norronor.library_amap.databinding.GeneralMapActivityBinding
import com.norronor.library_amap.model.bean.PointBean
import com.norronor.library_amap.model.enums.NaviModelEnum

/**
 * The route map's view: the map, the point list (start and end from the intent, or the
 * current-location and pick-an-end rows) and the planned routes.
 */
class GeneralMapDelegate : NoTitleBarDelegate() {

    val mapViewBinding: GeneralMapActivityBinding by lazy {
        // Reuses a binding already stored in viewBindingObj; otherwise it binds the first child of
        // content and stores the result, so both paths share one binding.
        var binding = viewBindingObj as GeneralMapActivityBinding?
        if (binding == null) {
            binding = GeneralMapActivityBinding.bind(content.getChildAt(0))
            viewBindingObj = binding
        }
        binding
    }

    val permission = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Kept apart from the pair above because the platform has background location requested on its
     * own.
     */
    val backGroundLocationPermission = Manifest.permission.ACCESS_BACKGROUND_LOCATION

    val pointAdapter by lazy { MapPointAdapter(activity) }

    val routeAdapter by lazy { MapRouteAdapter(activity) }

    override fun getContentLayoutId() = R.layout.general_map_activity

    override fun initWidget(intent: Intent) {
        val start: PoiItem? = intent.getParcelableExtra("start")
        val end: PoiItem? = intent.getParcelableExtra("end")
        // A missing start or end extra becomes a placeholder row with a hint title and no
        // coordinates, so the list always has a start row and an end row.
        pointAdapter.setDataSource(
            arrayListOf(
                PointBean(0, start ?: PoiItem("", null, activity.getString(R.string.map_nav_current_location_hint), "")),
                PointBean(1, end ?: PoiItem("", null, activity.getString(R.string.map_nav_end_point_hint), ""))
            )
        )
        mapViewBinding.rvPoint.layoutManager = LinearLayoutManager(activity)
        mapViewBinding.rvPoint.adapter = pointAdapter
        mapViewBinding.rvRoute.layoutManager = LinearLayoutManager(activity)
        mapViewBinding.rvRoute.adapter = routeAdapter
    }

    /** Wi-Fi carries the map picture to the device, Bluetooth only the simple guidance. */
    fun getNaviModelType(wifiConnectState: Boolean, bleConnectState: Boolean): NaviModelEnum = when {
        // Wi-Fi wins when both links are up.
        wifiConnectState -> NaviModelEnum.MapNaviType
        bleConnectState -> NaviModelEnum.SimpleNaviType
        else -> NaviModelEnum.EmptyType
    }

}
