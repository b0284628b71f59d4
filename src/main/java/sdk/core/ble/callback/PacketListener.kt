/*
 * The one-method contract that BleCentralCallbacks extends; of its four values, only strValue can
 * never be null.
 */
package sdk.core.ble.callback

/**
 * Hears the packets a BLE peripheral sends: its address, the bytes as text and as hex, and the bytes.
 */
interface PacketListener {
    fun packetReceived(address: String?, strValue: String, hexString: String?, data: ByteArray?)
}
