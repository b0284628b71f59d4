/*
 * Function object that supplies a new, empty LinkedList of GATT characteristics on every call, not
 * a shared one.
 */
package com.brinovia.ble.bean

import android.bluetooth.BluetoothGattCharacteristic

import java.util.LinkedList

object CharacteristicListFactory : () -> LinkedList<BluetoothGattCharacteristic> {
    override fun invoke(): LinkedList<BluetoothGattCharacteristic> {
        return LinkedList()
    }
}
