/*
 * Opens the device's socket with up to three attempts, then hands control back to the device
 * wrapper. Each attempt recreates the socket through BluetoothDeviceWrapper.createSocket, waits
 * 200 ms and calls connect. Only an IOException moves on to the next attempt, after a 3000 ms
 * pause. If connect returns without an exception but the socket is still not connected, the run
 * ends at once with release and a disconnect callback. On success, request processing resumes
 * through nextRequest(true).
 */
package com.brinovia.spp.bean

import com.brinovia.ota.utils.XmodemUtils
import core.common.log.LogUtil
import java.io.IOException
import kotlinx.coroutines.delay

class InternalConnectCoroutine(private val device: BluetoothDeviceWrapper) {

    suspend fun run() {
        try {
            BluetoothDeviceWrapper.createSocket(device)
            delay(200)
            device.socket?.connect()
            // A null socket also falls through to release, because the safe call yields null
            // rather than true.
            if (device.socket?.isConnected == true) {
                LogUtil.debug("SPP  initSocket mSocket?.isConnected => ${device.socket?.isConnected}")
                delay(200)
                device.nextRequest(true)
                return
            }
            LogUtil.debug("SPP  => 连接失败断开连接1")
            device.release()
            device.fscCallbacks.sppPeripheralDisconnected(device.address)
            return
        } catch (e: IOException) {
            // 第一次连接异常，等待后重试
            delay(3000)
            try {
                BluetoothDeviceWrapper.createSocket(device)
                delay(200)
                device.socket?.connect()
                if (device.socket?.isConnected == true) {
                    device.nextRequest(true)
                    return
                }
                LogUtil.error("SPP  => 连接失败断开连接2")
                device.release()
                device.fscCallbacks.sppPeripheralDisconnected(device.address)
                return
            } catch (ee: IOException) {
                // 第二次连接异常，最后再重试一次
                delay(3000)
                try {
                    BluetoothDeviceWrapper.createSocket(device)
                    delay(200)
                    device.socket?.connect()
                    if (device.socket?.isConnected == true) {
                        device.nextRequest(true)
                        return
                    }
                    LogUtil.error("SPP  => 连接失败断开连接3")
                    device.release()
                    device.fscCallbacks.sppPeripheralDisconnected(device.address)
                    return
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    LogUtil.error("SPP  => 连接失败断开连接4")
                    LogUtil.error("SPP  => 升级失败")
                    device.release()
                    // Only this last branch reports a failed OTA at progress 0 and cancels the
                    // receive job.
                    device.fscCallbacks.otaProgressUpdate(device.bluetoothDevice.address, 0f, XmodemUtils.OTA_STATUS_FAILED)
                    device.fscCallbacks.sppPeripheralDisconnected(device.address)
                    ex.printStackTrace()
                    device.mReceiveJob?.cancel()
                }
            }
        }
    }


}
