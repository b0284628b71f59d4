package com.norronor.common;

import com.norronor.bean.BleUUIDConfig;
import com.norronor.bean.WifiSocketConfig;
import com.norronor.util.YMSharedPreferenceManager;

/**
 * The link settings of the current device; {@link DeviceConfigBuilder#build()} installs them in
 * {@link #getInstance()}, where the Wi-Fi and BLE code reads them, and the BLE UUIDs in
 * YMSharedPreferenceManager (getBleUUIDConfig).
 */
public class DeviceConfig {
    private static final DeviceConfig INSTANCE = new DeviceConfig();

    private WifiSocketConfig wifiSocketConfig;
    private String[] bleStartName;

    public static DeviceConfig getInstance() {
        return INSTANCE;
    }

    /**
     * True when the name starts with one of the configured BLE name prefixes.
     */
    public static boolean verifyDeviceBleName(String name) {
        if (INSTANCE.bleStartName == null) {
            return false;
        }
        for (String prefix : INSTANCE.bleStartName) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public WifiSocketConfig getWifiSocketConfig() {
        return wifiSocketConfig;
    }

    public String[] getBleStartName() {
        return bleStartName;
    }

    public static class DeviceConfigBuilder {
        private WifiSocketConfig wifiSocketConfig;
        private String[] bleStartNames;
        private BleUUIDConfig bleUUIDConfig;

        public DeviceConfigBuilder setWifiSocketConfig(WifiSocketConfig wifiSocketConfig) {
            this.wifiSocketConfig = wifiSocketConfig;
            return this;
        }

        public DeviceConfigBuilder setBleStartNames(String[] bleStartNames) {
            this.bleStartNames = bleStartNames;
            return this;
        }

        public DeviceConfigBuilder setBleUUIDConfig(BleUUIDConfig bleUUIDConfig) {
            this.bleUUIDConfig = bleUUIDConfig;
            return this;
        }

        public DeviceConfig build() {
            INSTANCE.wifiSocketConfig = wifiSocketConfig;
            INSTANCE.bleStartName = bleStartNames;
            YMSharedPreferenceManager.Companion.getInstance().putBleUUIDConfig(bleUUIDConfig);
            return INSTANCE;
        }
    }
}
