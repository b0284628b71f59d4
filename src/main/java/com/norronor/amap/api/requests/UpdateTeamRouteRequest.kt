package com.norronor.amap.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Place names may be null; all four coordinates are required.
 */
data class UpdateTeamRouteRequest(
    val departure: String?,
    val departureLatitude: Double,
    val departureLongitude: Double,
    val destination: String?,
    val destinationLatitude: Double,
    val destinationLongitude: Double,
) : BaseRequest()
