/*
 * Takes no arguments and reports 100 percent with the finish status for the wrapper's address
 * through the callback's packet sender.
 */
package com.brinovia.ble.service

import com.brinovia.ble.bean.BluetoothDeviceWrapper
import com.brinovia.ota.utils.XmodemUtils
import sdk.core.ble.service.OtaCallback

class OtaFinishAction(private val callback: OtaCallback, private val deviceWrapper: BluetoothDeviceWrapper) : () -> Unit {
    override fun invoke() {
        callback.packetSender().otaProgressUpdate(deviceWrapper.address, 100f, XmodemUtils.OTA_STATUS_FINISH)
    }
}
