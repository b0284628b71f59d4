/*
 * Runs one GATT session through a fixed order of steps: connect, request a larger MTU, discover
 * services, enable notifications, then report success. The constructor starts connecting at once,
 * so listeners hear onStartConnect and later success, failure or disconnect from the GATT callback
 * thread. The connected flag gates writeNoRsp and, when the link drops, chooses between
 * onDisConnected and onConnectFail. After onDestroy the session is closed, and nothing here
 * reconnects it.
 */
package com.norronor.comunication.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.norronor.bean.BleUUIDConfig;
import com.norronor.common.DeviceConfig;
import com.norronor.comunication.callback.BleConnectListener;
import com.norronor.util.YMLogUtils;
import com.norronor.util.YMSharedPreferenceManager;

import java.util.List;
import java.util.UUID;

/**
 * BLE link of CommunicationService: connects over GATT to the MAC in DeviceConfig's BLE config
 * (its ssid), takes the write and notify characteristics of the BleUUIDConfig service, and hands
 * every notification to the receive listener. The listeners hear of each state by deviceName.
 */
@SuppressLint("MissingPermission")
public class BluetoothOperator {

    private static final String TAG = "BluetoothOperator";

    public final String deviceName;
    /**
     * Stored by reference, so listeners added to the caller's list later still hear every event.
     */
    public final List<BleConnectListener> listeners;
    public BluetoothGatt bluetoothGatt;
    /**
     * Assigned during service discovery and left null when the service or characteristic is
     * missing.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    /**
     * The ATT MTU; a write carries mtu - 3 bytes.
     */
    public int mtu = 23;
    /**
     * True only after notifications are set up in onServicesDiscovered; the disconnect path reads
     * its old value to tell a dropped link from a failed attempt.
     */
    public boolean connected = false;
    public ReceiveListener receiveListener;

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                // Services are discovered once the MTU is settled.
                if (!gatt.requestMtu(185)) {
                    // If the MTU request cannot be queued, onMtuChanged never fires, so discovery
                    // starts here with the default MTU of 23.
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before clearing. True means setup had finished, so listeners get
                // onDisConnected. False means the link dropped before success, for example after a
                // missing service, so they get onConnectFail.
                boolean wasConnected = connected;
                connected = false;
                YMLogUtils.writeLog(TAG, "ble disconnected, status " + status);
                for (BleConnectListener listener : listeners) {
                    if (wasConnected) {
                        listener.onDisConnected(deviceName);
                    } else {
                        listener.onConnectFail(deviceName);
                    }
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // On failure mtu keeps its previous value (23 at first, giving 20-byte writes); if 185
            // is granted, each write carries 182 bytes.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothOperator.this.mtu = mtu;
            }
            // Discovery runs whether or not the MTU change succeeded.
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleUUIDConfig uuids = YMSharedPreferenceManager.Companion.getInstance().getBleUUIDConfig();
            // Any missing piece, from no stored UUIDs to an absent characteristic, leaves notify
            // or writeCharacteristic null and ends in the disconnect below.
            BluetoothGattService service = uuids == null ? null : gatt.getService(UUID.fromString(uuids.getServiceUuid()));
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UUID.fromString(uuids.getNotifyUuid()));
            writeCharacteristic = service == null ? null : service.getCharacteristic(UUID.fromString(uuids.getWriteUuid()));
            // setCharacteristicNotification only enables delivery on the phone; the descriptor
            // write below asks the device to send.
            if (notify == null || writeCharacteristic == null || !gatt.setCharacteristicNotification(notify, true)) {
                YMLogUtils.writeLog(TAG, "the device has no matching service");
                // The link then goes down while connected is still false, so listeners receive
                // onConnectFail, not onDisConnected.
                gatt.disconnect();
                return;
            }
            BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID.fromString(uuids.getDescriptorUuid()));
            // Without that descriptor no write is sent, yet the link is still reported as
            // connected.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            // writeDescriptor is asynchronous, so success is reported without waiting for the
            // descriptor write to complete.
            connected = true;
            for (BleConnectListener listener : listeners) {
                listener.onConnectSuccess(deviceName);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // The whole value is passed, so len always equals data.length here.
            if (receiveListener != null && value != null) {
                receiveListener.OnReceive(value, value.length);
            }
        }
    };

    public BluetoothOperator(Context context, String deviceName, List<BleConnectListener> listeners) {
        this.deviceName = deviceName;
        this.listeners = listeners;
        // Listeners hear onStartConnect before connectGatt runs, so it always comes before any
        // success or failure.
        for (BleConnectListener listener : listeners) {
            listener.onStartConnect(deviceName);
        }
        DeviceConfig.BleConfig bleConfig = DeviceConfig.getInstance().getBleConfig();
        try {
            // A null BLE config throws NullPointerException, and a malformed MAC in ssid makes
            // getRemoteDevice throw IllegalArgumentException; both reach the catch below.
            BluetoothDevice device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(bleConfig.getSsid());
            // autoConnect is false, so this is one direct attempt whose outcome arrives through
            // gattCallback.
            bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (RuntimeException e) {
            // No BLE config, a malformed MAC or no permission.
            YMLogUtils.writeLog(TAG, "ble connect error " + e);
            for (BleConnectListener listener : listeners) {
                listener.onConnectFail(deviceName);
            }
        }
    }

    public void SetOnReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public int getMtu() {
        return mtu;
    }

    public boolean getConnectState() {
        return connected;
    }

    /**
     * One write without response; false while the link is down or the stack is busy.
     */
    public boolean writeNoRsp(byte[] data) {
        // connected becomes true only once writeCharacteristic is found, so the field is set past
        // this check.
        if (!connected) {
            return false;
        }
        writeCharacteristic.setValue(data);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // Data longer than mtu - 3 bytes is not split here, so callers send at most that much per
        // call, for example 182 bytes after an MTU of 185.
        return bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    public void onDestroy() {
        if (bluetoothGatt != null) {
            // close follows disconnect, and a closed client delivers no more callbacks, so this
            // teardown may bring no onDisConnected to the listeners.
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        connected = false;
    }

    /**
     * Unpairs the device (the hidden BluetoothDevice.removeBond).
     */
    public void removeBond() {
        // After onDestroy the GATT object is gone, so the bond can no longer be removed through
        // this object.
        if (bluetoothGatt == null) {
            return;
        }
        try {
            BluetoothDevice device = bluetoothGatt.getDevice();
            // The method is not public API, so it is reached by reflection; any failure, such as
            // the method not existing, is only logged.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            YMLogUtils.writeLog(TAG, "remove bond error " + e);
        }
    }

    public interface ReceiveListener {
        /**
         * data is the characteristic's value; len is its length.
         */
        void OnReceive(byte[] data, int len);
    }
}
