package com.norronor.app.model.bean

/**
 * A device's Wi-Fi link settings, stored per device id.
 */
data class DeviceWifiConfig(
    val id: String,
    val deviceCode: String?,
    val ssid: String?,
    val pass: String?,
    val bssid: String?
)
