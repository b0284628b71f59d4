package com.norronor.app.api.responses

/** One of the user's vehicles in the vehicle page. */
data class VehicleRecord(
    val id: String,
    val name: String?,
    val picture: String?,
    val deviceCode: String,
    val equipmentCode: String?,
    val vehicleBrand: String?,
    val dataGroupCode: String?
)
