package com.clj.fastble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for FastBle's scanner (see com.clj.fastble.BleManager): a scan through the adapter's
 * BluetoothLeScanner (under Robolectric a test hands results to the shadow scanner's callback),
 * each new device reported on the main looper, ended after 10 s as FastBle's default or by
 * {@link #stopLeScan()}, which reports the devices found.
 */
public class BleScanner {
    private static final BleScanner INSTANCE = new BleScanner();
    private static final long SCAN_TIMEOUT = 10_000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BleDevice> found = new ArrayList<>();
    private BleScanCallback callback;
    private ScanCallback scanCallback;

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    public synchronized void scan(BleScanCallback callback) {
        // A scan that is already running is ended and replaced, and its callback gets
        // onScanFinished; FastBle instead turns a second scan away with onScanStarted(false).
        stopLeScan();
        this.callback = callback;
        found.clear();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                main.post(() -> report(result));
            }
        };
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        main.postDelayed(this::stopLeScan, SCAN_TIMEOUT);
    }

    private synchronized void report(ScanResult result) {
        if (callback == null) {
            return;
        }
        for (BleDevice d : found) {
            if (d.getDevice().getAddress().equals(result.getDevice().getAddress())) {
                return;
            }
        }
        BleDevice device = new BleDevice(result.getDevice());
        found.add(device);
        callback.onScanning(device);
    }

    public synchronized void stopLeScan() {
        if (callback == null) {
            return;
        }
        main.removeCallbacksAndMessages(null);
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        BleScanCallback done = callback;
        callback = null;
        done.onScanFinished(new ArrayList<>(found));
    }
}
