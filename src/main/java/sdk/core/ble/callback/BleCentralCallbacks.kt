/*
 * Extends PacketListener, giving its packetReceived an empty body so an implementer need not write
 * one. It adds events for connection state, firmware-update progress and outgoing packets, each
 * keyed by the peripheral's address.
 */
package sdk.core.ble.callback

import android.bluetooth.BluetoothGatt

/**
 * What a BLE peripheral's session (com.brinovia.ble.bean.BluetoothDeviceWrapper) reports; every
 * method does nothing unless overridden.
 */
interface BleCentralCallbacks : PacketListener {
    override fun packetReceived(address: String?, strValue: String, hexString: String?, data: ByteArray?) {}
    fun onConnectionStateChanged(gatt: BluetoothGatt, address: String, state: Int) {}
    fun otaProgressUpdate(address: String, percentage: Float, status: Int) {}
    fun packetSend(address: String, strValue: String, data: ByteArray) {}
    /**
     * Here percentage is an Int, while otaProgressUpdate reports a Float.
     */
    fun sendPacketProgress(address: String, percentage: Int, sendByte: ByteArray) {}
}
