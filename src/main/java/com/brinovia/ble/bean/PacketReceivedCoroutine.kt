/*
 * Waits three seconds, asks the GATT to reconnect if the wrapper reports no connection, then
 * resumes the OTA transfer.
 */
package com.brinovia.ble.bean

import androidx.annotation.RequiresPermission

import kotlinx.coroutines.delay

class PacketReceivedCoroutine(
    private val wrapper: BluetoothDeviceWrapper,
) {
    @RequiresPermission(anyOf = ["android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH"])
    suspend fun run() {

        delay(3000)
        if (!wrapper.mIsConnected) {
            //连接
            wrapper.mBluetoothGatt.connect()
            // Fixed pause gives the reconnect time to finish before continueOta runs.
            delay(2000)
        }

        wrapper.continueOta()
    }
}
