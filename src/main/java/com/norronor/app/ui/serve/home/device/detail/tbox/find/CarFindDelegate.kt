/*
 * Holds the car finder's map view. The binding is shared with the base through viewBindingObj.
 * There are two markers, one for the car and one for the user's GPS fix; each is created on its
 * first position and moved after that, so each kind has at most one marker. It also provides the
 * location options and permissions the owner uses, and registers the device with MapService.
 */
package com.norronor.app.ui.serve.home.device.detail.tbox.find

import android.Manifest
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.motuofans.app.R
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.base.util.LocalStorage
import com.norronor.library_amap.service.MapService
import com.yummo.app.databinding.CarFindActivityBinding

/**
 * The car finder's view: the map with the car's and the user's markers and a line telling the
 * tapped one's address.
 */
class CarFindDelegate : NoTitleBarDelegate() {

    /**
     * Reuses a binding the base already holds. Otherwise it binds the first child of content and
     * stores it back, so the layout must already be inflated there.
     */
    val viewBinding: CarFindActivityBinding by lazy {
        var binding = viewBindingObj as CarFindActivityBinding?
        if (binding == null) {
            binding = CarFindActivityBinding.bind(content.getChildAt(0))
            viewBindingObj = binding
        }
        binding
    }

    /**
     * Public, so the owner can read the car marker.
     */
    var mCarLocationMarker: Marker? = null
    private var mGpsLocationMarker: Marker? = null

    override fun getContentLayoutId() = R.layout.car_find_activity

    /**
     * High accuracy, a fix every 2000 ms, with an address requested.
     */
    fun getDefaultOption(): AMapLocationClientOption = AMapLocationClientOption()
        .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        .setInterval(2000)
        .setNeedAddress(true)

    fun getPermission() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** type 1: the car's address; 2: the user's. */
    fun showMapInfoWindow(type: Int, address: String?) {
        // Type 1 shows the car's address text; any other value shows the user's. A null address
        // becomes an empty string.
        viewBinding.tvMapInfo.text = activity.getString(
            if (type == 1) R.string.car_find_car_address else R.string.car_find_my_address, address ?: ""
        )
    }

    fun setCarLocation(latitude: Double, longitude: Double) {
        mCarLocationMarker = placeMarker(mCarLocationMarker, latitude, longitude)
    }

    fun setGpsLocation(latitude: Double, longitude: Double) {
        mGpsLocationMarker = placeMarker(mGpsLocationMarker, latitude, longitude)
    }

    private fun placeMarker(marker: Marker?, latitude: Double, longitude: Double): Marker {
        // The first call adds a marker. Later calls move the existing one and return it, so the
        // caller keeps storing the same marker.
        if (marker == null) return viewBinding.mapView.map.addMarker(MarkerOptions().position(LatLng(latitude, longitude)))
        marker.position = LatLng(latitude, longitude)
        return marker
    }

    fun moveMapCamera(latitude: Double, longitude: Double) {
        // Animates to zoom 16.
        viewBinding.mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 16f))
    }

    /** Registers the device and this phone with the map module before navigation (licence ids). */
    fun setMapLicenseConfig(deviceCode: String) {
        // The phone number comes from "key_phone", and an empty string is sent when none is
        // stored.
        MapService.INSTANCE.register(deviceCode, LocalStorage.getString("key_phone") ?: "")
    }
}
