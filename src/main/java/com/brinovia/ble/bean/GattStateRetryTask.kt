package com.brinovia.ble.bean

import android.bluetooth.BluetoothGatt
import com.brinovia.ble.controler.FscBleCentralApiImp

/**
 * Notifies the API and the listener of a GATT connection state change
 */
class GattStateRetryTask(
    private val wrapper: BluetoothDeviceWrapper,
    private val gatt: BluetoothGatt,
    private val state: Int
) : Runnable {
    override fun run() {
        // Same order as GattStateTask. The cast throws ClassCastException unless apiImpl is an
        // FscBleCentralApiImp, and handle runs before the listener is notified.
        val fscBleCentralApi = wrapper.apiImpl as FscBleCentralApiImp
        fscBleCentralApi.handle(wrapper)
        wrapper.packetSender().onConnectionStateChanged(gatt, wrapper.address, state)
    }
}
