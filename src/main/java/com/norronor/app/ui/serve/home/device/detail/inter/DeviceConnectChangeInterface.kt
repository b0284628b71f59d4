/*
 * Lets a device detail part show Wi-Fi and BLE link states.
 */
package com.norronor.app.ui.serve.home.device.detail.inter

/**
 * A part of the device detail screen that shows the Wi-Fi and BLE link states.
 */
interface DeviceConnectChangeInterface {
    fun setWifiConnectState(isConnect: Boolean)

    fun setBleConnectState(isConnect: Boolean)
}
