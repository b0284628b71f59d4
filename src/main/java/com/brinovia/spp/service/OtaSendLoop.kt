package com.brinovia.spp.service

import app.support.log.DebugLog
import base.core.log.LogRecorder
import com.brinovia.ota.error.SendingCanceledException
import com.brinovia.ota.error.SendingEndedException
import com.brinovia.ota.utils.XmodemUtils
import com.brinovia.spp.bean.BluetoothDeviceWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.io.EOFException

/**
 * Answers each reply from the input stream with the next XMODEM packet until the scope is
 * cancelled or a read or send throws.
 */
internal class OtaSendLoop(
    private val state: OTAService,
    private val device: BluetoothDeviceWrapper,
    private val scope: CoroutineScope
) {
    fun run() {
        while (scope.isActive) {
            var readLen = -1
            try {
                readLen = state.inputStream.read(state.buffer)
                // A -1 read (the module closed its side) ends the loop as a failed read does.
                if (readLen == -1) {
                    throw EOFException()
                }
                try {
                    // Any reply cancels the pending retry before it is handled.
                    state.handler.removeCallbacks(state.retryRunnable)
                    // 0x15 is the XMODEM NAK byte
                    if (state.buffer[0] == 0x15.toByte()) {
                        DebugLog.trace("startOta: 1")
                        state.retryCount += 1
                        // The fifth NAK in a row gives up; any other first byte resets the count
                        // to zero.
                        if (state.retryCount >= 5) {
                            DebugLog.trace("startOta: 2")
                            device.disconnect()
                            state.sendDone = true
                            state.sender?.otaProgressUpdate(
                                device.address,
                                0f,
                                4095
                            )
                        }
                    } else {
                        state.retryCount = 0
                    }
                    val data = state.xmodem.getData(state.buffer[0])
                    OTAService.sendPacket(state, data)
                } catch (e: SendingEndedException) {
                    DebugLog.trace("startOta: 发送结束")
                    // Setting sendDone keeps the catch below from reporting failure after a normal
                    // end.
                    state.sendDone = true
                    state.sender?.otaProgressUpdate(
                        device.address,
                        0f,
                        XmodemUtils.OTA_STATUS_FINISH
                    )
                } catch (e: SendingCanceledException) {
                    DebugLog.trace("startOta => 发送被取消.")
                    LogRecorder.record("OTA 升级 发送被取消断开连接")
                    device.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                DebugLog.trace("startOta => 1")
                LogRecorder.record("取消重新发送机制2")
                state.handler.removeCallbacks(state.retryRunnable)
                device.disconnect()
                if (!state.sendDone) {
                    state.sender?.otaProgressUpdate(
                        device.address,
                        0f,
                        XmodemUtils.OTA_STATUS_FAILED
                    )
                }
                // Any other exception disconnects and ends the loop for good.
                break
            }
        }
    }
}
