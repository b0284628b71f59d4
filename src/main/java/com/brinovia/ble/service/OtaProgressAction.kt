/*
 * Sends a percentage as an OTA progress report for the wrapper's address through the callback's
 * packet sender.
 */
package com.brinovia.ble.service

import com.brinovia.ble.bean.BluetoothDeviceWrapper
import com.brinovia.ota.utils.XmodemUtils
import sdk.core.ble.service.OtaCallback

class OtaProgressAction(private val callback: OtaCallback, private val deviceWrapper: BluetoothDeviceWrapper) : (Float) -> Unit {
    override fun invoke(percent: Float) {
        // Anything at or above 100 is sent as exactly 100 with the finish status. For example,
        // 104.2 becomes 100 with OTA_STATUS_FINISH.
        if (percent < 100f) {
            callback.packetSender().otaProgressUpdate(deviceWrapper.address, percent, XmodemUtils.OTA_STATUS_PROCESSING)
        } else {
            callback.packetSender().otaProgressUpdate(deviceWrapper.address, 100f, XmodemUtils.OTA_STATUS_FINISH)
        }
    }
}
