package com.norronor.amap.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Coordinates are plain Doubles; no range check is made here.
 */
data class UpdateLocationChangeRequest(
    val userId: String,
    val latitude: Double,
    val longitude: Double,
    val source: String
) : BaseRequest()
