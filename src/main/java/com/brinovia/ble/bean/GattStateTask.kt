/*
 * When run, passes the wrapper to handle on its apiImpl, cast to FscBleCentralApiImp, and only
 * then reports the GATT, device address and new state through the wrapper's packet sender.
 */
package com.brinovia.ble.bean

import android.bluetooth.BluetoothGatt
import com.brinovia.ble.controler.FscBleCentralApiImp

class GattStateTask(
    private val wrapper: BluetoothDeviceWrapper,
    private val gatt: BluetoothGatt,
    private val state: Int
) : Runnable {
    override fun run() {
        val fscBleCentralApi = wrapper.apiImpl as FscBleCentralApiImp
        fscBleCentralApi.handle(wrapper)
        wrapper.packetSender()
            .onConnectionStateChanged(gatt, wrapper.address, state)
    }
}
