/*
 * After a 3000 ms wait, opens a fresh socket to the device. If that fails, it closes the streams,
 * waits another 3000 ms and retries once. It then runs internalOTA and cancels the given scope.
 */
package com.brinovia.spp.bean

import core.common.log.LogUtil
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

class VerifyOtaCoroutine(private val device: BluetoothDeviceWrapper) {

    suspend fun run(scope: CoroutineScope) {
        delay(3000)
        BluetoothDeviceWrapper.createSocket(device)
        try {
            device.socket?.connect()
        } catch (e: IOException) {
            // 连接失败时关闭流，等待后重新连接
            device.closeStreams()
            delay(3000)
            BluetoothDeviceWrapper.createSocket(device)
            // A second IOException escapes from here, so internalOTA and the scope cancel are both
            // skipped.
            device.socket?.connect()
        }
        LogUtil.debug("SPP internalVerifyOTA packetReceived: -----------------")
        device.internalOTA()
        scope.cancel()
    }

}
