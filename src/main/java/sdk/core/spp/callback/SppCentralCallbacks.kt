/*
 * Gathers every event an SPP session can raise as a method that does nothing by default: scanning,
 * connection, received and sent packets with send progress, AT command start, reply and end, and
 * firmware-update progress. Because of these defaults, Recorder in the tests and CallbackAdapter
 * override only what they need.
 */
package sdk.core.spp.callback

import android.bluetooth.BluetoothDevice
import com.brinovia.common.bean.ConnectType
import com.brinovia.common.bean.FscDevice

/**
 * What an SPP session reports; every method does nothing unless overridden.
 */
interface SppCentralCallbacks {
    /**
     * Unlike the BLE interface, none of the four packet values here can be null.
     */
    fun packetReceived(address: String, strValue: String, hexString: String, data: ByteArray) {}
    fun sppPeripheralConnected(device: BluetoothDevice, connectType: ConnectType) {}
    fun sppPeripheralDisconnected(address: String?) {}
    fun sppPeripheralFound(sppDevice: FscDevice, rssi: Int) {}
    /**
     * progress is a Float; the tests' Recorder cuts it to a whole percent, as in "ota:0:<status>".
     */
    fun otaProgressUpdate(name: String?, progress: Float, status: Int) {}
    fun startATCommand() {}
    fun endATCommand() {}
    /**
     * The AT reply comes as the command, an optional parameter, and two integer codes.
     */
    fun atCommandCallBack(command: String, param: String?, type: Int, status: Int) {}
    fun connectToModifyFail() {}
    fun packetSend(address: String, strValue: String, data: ByteArray) {}
    fun sendPacketProgress(address: String, percentage: Int, sendByte: ByteArray) {}
    fun sendDataStatus(status: Int) {}
    fun connectSuccess() {}
    fun connectFailed() {}
    fun startScan() {}
    fun stopScan() {}
}
