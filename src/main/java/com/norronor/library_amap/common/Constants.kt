/*
 * Keeps the last reported location in process-wide mutable fields, all of them null until
 * updateLocationInfo first runs.
 */
package com.norronor.library_amap.common

import com.amap.api.location.AMapLocation

/**
 * The map module's last known location: what the route map and the search list measure from.
 */
object Constants {
    var curLocationDescription: String? = null
    var curLocationLatitude: Double? = null
    var curLocationLongitude: Double? = null

    /**
     * Copies all three values from one location object, so the fields describe the same fix unless
     * one is set on its own.
     */
    fun updateLocationInfo(location: AMapLocation) {
        curLocationDescription = location.description
        curLocationLatitude = location.latitude
        curLocationLongitude = location.longitude
    }
}
