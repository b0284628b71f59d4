/*
 * Reopens the socket for an OTA update and starts the OTA service once it is connected, with one
 * retry. It waits 3000 ms first; a socket that is already connected is closed and given another
 * 3000 ms before a fresh one is created. An IOException leads to one more attempt after 3000 ms. A
 * second IOException reports OTA failure at progress 0 and disconnects the device.
 */
package com.brinovia.spp.bean

import com.brinovia.ota.utils.XmodemUtils
import core.common.log.LogUtil
import java.io.IOException
import kotlinx.coroutines.delay

class InternalOtaCoroutine(private val device: BluetoothDeviceWrapper) {

    suspend fun run() {
        delay(3000)
        try {
            // 已连接时先关闭旧连接，再重新建立
            if (device.socket?.isConnected == true) {
                device.socket?.close()
                delay(3000)
            }
            BluetoothDeviceWrapper.createSocket(device)
            device.socket?.connect()
            LogUtil.debug("SPP internalOTA1 => ${device.socket?.isConnected}")
            // If connect returns but the socket is not connected, the service is not started and
            // no failure is reported.
            if (device.socket!=null && device.socket?.isConnected!!){
                BluetoothDeviceWrapper.startOtaService(device)
            }
            return
        }catch (e: IOException) {
            e.printStackTrace()
            try {
                delay(3000)
                BluetoothDeviceWrapper.createSocket(device)
                device.socket?.connect()
                LogUtil.debug("SPP internalOTA2 => ${device.socket?.isConnected}")
                if (device.socket!=null && device.socket?.isConnected!!){
                    BluetoothDeviceWrapper.startOtaService(device)
                }
                return
            } catch (error: IOException) {
                error.printStackTrace()
                device.fscCallbacks.otaProgressUpdate(device.address, 0f, XmodemUtils.OTA_STATUS_FAILED)
                LogUtil.error("SPP internalOTA => 升级失败断开连接")
                device.disconnect()
            }
        }
    }

}
