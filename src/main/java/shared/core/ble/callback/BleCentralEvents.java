/*
 * Listener for the Wi-Fi module's BLE session. It covers discovery with the raw scan record,
 * connection, the IP address and version text the module reports, and each packet in both
 * directions as text, hex and bytes.
 */
package shared.core.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.brinovia.wifi.bean.BluetoothDeviceWrapper;

/**
 * What FscBleCentralApiImp reports of the Wi-Fi module it scans for and talks to.
 */
public interface BleCentralEvents {
    void blePeripheralFound(BluetoothDeviceWrapper device, int rssi, byte[] scanRecord);

    void blePeripheralConnected(BluetoothGatt gatt, BluetoothDevice device);

    void ipReceived(String ip);

    void versionReceived(String version);

    void packetReceived(BluetoothDevice device, String text, String hex, byte[] data);

    void packetSent(BluetoothDevice device, String text, String hex, byte[] data);
}
