package com.brinovia.spp.service

import app.support.log.DebugLog
import com.brinovia.ota.utils.XmodemUtils
import com.brinovia.spp.bean.BluetoothDeviceWrapper

/**
 * Sends 100 percent with finish status, then clears sender so later progress callbacks report
 * nothing.
 */
internal class OtaFinishAction(
    private val state: OTAService,
    private val device: BluetoothDeviceWrapper
) : () -> Unit {
    override fun invoke() {
        DebugLog.log("startOta: 升级完成")
        state.sender?.otaProgressUpdate(
            device.address,
            100f,
            XmodemUtils.OTA_STATUS_FINISH
        )
        state.sender = null
    }
}
