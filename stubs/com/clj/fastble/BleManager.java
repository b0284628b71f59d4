package com.clj.fastble;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.scan.BleScanner;

/**
 * Stands in for FastBle's BleManager (com.github.Jasonchenlijian:FastBle, on JitPack only, not
 * served here): only the scan the app starts; see {@link BleScanner}.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void scan(BleScanCallback callback) {
        // Unlike FastBle's scan, which reports onScanStarted(false) when Bluetooth is off, this
        // skips that check.
        BleScanner.getInstance().scan(callback);
    }

    public void cancelScan() {
        BleScanner.getInstance().stopLeScan();
    }
}
