package com.norronor.app.model.bean

/** One vehicle of the Serve tab's banner. */
data class VehicleBannerBean(
    val id: String,
    val name: String?,
    val picture: String?,
    val deviceCode: String,
    val dataGroupCode: String?
)
