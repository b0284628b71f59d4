/*
 * Supplies a new, empty LinkedList of GATT characteristics each time it is invoked, as a
 * no-argument function object.
 */
package com.brinovia.spp.bean

import android.bluetooth.BluetoothGattCharacteristic
import java.util.LinkedList

object GattCharacteristicQueueFactory : () -> LinkedList<BluetoothGattCharacteristic> {

    override fun invoke(): LinkedList<BluetoothGattCharacteristic> = LinkedList()

}
