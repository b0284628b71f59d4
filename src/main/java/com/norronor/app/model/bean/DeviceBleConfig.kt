package com.norronor.app.model.bean

/**
 * A device's Bluetooth link settings, stored per device id.
 */
data class DeviceBleConfig(
    val id: String,
    val deviceCode: String?,
    val ssid: String?,
    val pass: String?
)
