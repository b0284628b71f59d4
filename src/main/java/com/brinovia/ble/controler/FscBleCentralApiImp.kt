package com.brinovia.ble.controler

import com.brinovia.ble.bean.BluetoothDeviceWrapper

/**
 * The BLE central: each GATT state change of a peripheral's session is handed to it, and it keeps
 * the connected sessions by address.
 */
class FscBleCentralApiImp {
    val connectedDevices: MutableMap<String, BluetoothDeviceWrapper> = HashMap()

    fun handle(wrapper: BluetoothDeviceWrapper) {
        if (wrapper.mIsConnected) {
            connectedDevices[wrapper.mAddress] = wrapper
        } else {
            connectedDevices.remove(wrapper.mAddress)
        }
    }
}
