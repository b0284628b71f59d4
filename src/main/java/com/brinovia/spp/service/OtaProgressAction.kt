package com.brinovia.spp.service

import com.brinovia.ota.utils.XmodemUtils
import com.brinovia.spp.bean.BluetoothDeviceWrapper

internal class OtaProgressAction(
    private val state: OTAService,
    private val device: BluetoothDeviceWrapper
) : (Float) -> Unit {
    override fun invoke(percentage: Float) {
        // Does nothing once sender is null, as it is after OtaFinishAction runs.
        state.sender?.otaProgressUpdate(
            device.address,
            percentage,
            XmodemUtils.OTA_STATUS_PROCESSING
        )
    }
}
