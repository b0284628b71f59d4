/*
 * Keeps the state of one GATT link in public fields that the GATT callback updates and the owner
 * reads and resets. Once connected, the callback starts service discovery. Success sets
 * connectionState to 2. A failure to start or finish discovery, or any disconnect, sets
 * connectFailed.
 */
package device.ble.notify.core.operator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * GATT state of BLENotifyService's link. The service connects with gattCallback and polls
 * connectionState (2 once the services are discovered) or connectFailed; onDisconnect runs when
 * an established link drops.
 */
@SuppressLint("MissingPermission")
public class BluetoothNotifyOperator {

    public final Context context;
    public final BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt bluetoothGatt;
    public int mtu = 20;
    public int connectionState = 0;
    public boolean connectFailed = false;
    public int timeoutCounter = 0;
    public Runnable onDisconnect;

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // If discovery can't be started, connectFailed is raised and connectionState is
                // left as it was.
                if (!gatt.discoverServices()) {
                    connectFailed = true;
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Captured before the reset, so onDisconnect runs only for a link that had
                // finished discovery. A drop while connecting or discovering just raises
                // connectFailed.
                boolean wasConnected = connectionState == 2;
                connectionState = 0;
                connectFailed = true;
                if (wasConnected && onDisconnect != null) {
                    onDisconnect.run();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = 2;
            } else {
                connectFailed = true;
            }
        }
    };

    public BluetoothNotifyOperator(Context context) {
        this.context = context;
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S) on, so older versions
     * count as permitted.
     */
    public boolean hasBluetoothPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    public void disconnect() {
        if (bluetoothGatt != null && hasBluetoothPermission()) {
            // Only asks for the disconnect. The later STATE_DISCONNECTED callback resets the state
            // and may run onDisconnect. bluetoothGatt is neither closed nor cleared here.
            bluetoothGatt.disconnect();
        }
    }
}
