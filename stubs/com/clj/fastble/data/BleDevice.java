package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Stands in for FastBle's scanned device (see com.clj.fastble.BleManager).
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
