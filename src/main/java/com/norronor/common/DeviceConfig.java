/*
 * Keeps one process-wide set of device link settings in a single instance that its nested builders
 * write into directly. DeviceConfigBuilder installs the socket settings and BLE name prefixes and
 * passes the UUIDs to YMSharedPreferenceManager. BleConfigBuilder and WifiConfigBuilder each
 * replace only the current BLE or Wi-Fi link. Readers then use the getters or the static name
 * check. A build always overwrites what is stored, so the most recent build of each kind decides
 * what the links see.
 */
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
    /**
     * Created once when the class loads; every builder writes into this same object, so the last
     * build of each kind wins.
     */
    private static final DeviceConfig INSTANCE = new DeviceConfig();

    private WifiSocketConfig wifiSocketConfig;
    /**
     * Null until DeviceConfigBuilder.build runs, and null again if that build had no prefixes set.
     */
    private String[] bleStartName;
    private WifiConfig wifiConfig;
    private BleConfig bleConfig;
    private boolean bleIsAutoPair;

    public static DeviceConfig getInstance() {
        return INSTANCE;
    }

    /**
     * True when the name starts with one of the configured BLE name prefixes.
     */
    public static boolean verifyDeviceBleName(String name) {
        // Before prefixes are installed, every name fails the check.
        if (INSTANCE.bleStartName == null) {
            return false;
        }
        // Prefixes are tried in array order and the first match returns. For example, with
        // prefixes {"X1", "Y2"} and the name "Y2-01", X1 fails and Y2 matches, so the result is
        // true. An empty prefix matches any name, and a null name throws NullPointerException.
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

    /**
     * Returns the stored array itself, so changing its elements changes what verifyDeviceBleName
     * accepts.
     */
    public String[] getBleStartName() {
        return bleStartName;
    }

    public void setWifiSocketConfig(WifiSocketConfig wifiSocketConfig) {
        this.wifiSocketConfig = wifiSocketConfig;
    }

    public void setBleStartName(String[] bleStartName) {
        this.bleStartName = bleStartName;
    }

    /** Whether the BLE link pairs (bonds) with the device. */
    public void setBleIsAutoPair(boolean bleIsAutoPair) {
        this.bleIsAutoPair = bleIsAutoPair;
    }

    /** The BLE UUIDs, kept where the BLE code reads them (YMSharedPreferenceManager). */
    public BleUUIDConfig getBleUUIDConfig() {
        // Reads from YMSharedPreferenceManager on every call instead of from a field, so it
        // reflects the last put from either setBleUUIDConfig or DeviceConfigBuilder.build.
        return YMSharedPreferenceManager.Companion.getInstance().getBleUUIDConfig();
    }

    public void setBleUUIDConfig(BleUUIDConfig bleUUIDConfig) {
        YMSharedPreferenceManager.Companion.getInstance().putBleUUIDConfig(bleUUIDConfig);
    }

    /** The device's access point (WifiTcpClient joins it); null until a WifiConfigBuilder builds one. */
    public WifiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(WifiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    /** The device's Bluetooth link; ssid holds its MAC address. */
    public BleConfig getBleConfig() {
        return bleConfig;
    }

    public void setBleConfig(BleConfig bleConfig) {
        this.bleConfig = bleConfig;
    }

    /**
     * Only forgets the stored link; a config object that a builder has already returned keeps its
     * values.
     */
    public void clearWifiConfig() {
        wifiConfig = null;
    }

    public void clearBleConfig() {
        bleConfig = null;
    }

    /**
     * Immutable once built. Its constructor is package-private, so code outside this package can
     * get one only from a builder.
     */
    public static class BleConfig {
        private final String deviceCode;
        private final String ssid;
        private final String pass;

        BleConfig(String deviceCode, String ssid, String pass) {
            this.deviceCode = deviceCode;
            this.ssid = ssid;
            this.pass = pass;
        }

        public String getDeviceCode() {
            return deviceCode;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPass() {
            return pass;
        }
    }

    /**
     * Reuses BleConfig's device code, ssid and password fields and adds the BSSID. Being a
     * BleConfig subtype, it can be passed wherever a BleConfig is expected.
     */
    public static class WifiConfig extends BleConfig {
        private final String bssid;

        WifiConfig(String deviceCode, String ssid, String pass, String bssid) {
            super(deviceCode, ssid, pass);
            this.bssid = bssid;
        }

        public String getBssid() {
            return bssid;
        }
    }

    /** build() installs the link in getInstance(), where callers read it back. */
    public static class BleConfigBuilder {
        /**
         * Package-visible so that WifiConfigBuilder.build can read them; any field left unset is
         * passed on as null.
         */
        String deviceCode;
        String ssid;
        String pass;

        public BleConfigBuilder setDeviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
            return this;
        }

        public BleConfigBuilder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public BleConfigBuilder setPass(String pass) {
            this.pass = pass;
            return this;
        }

        public BleConfig build() {
            // Each call makes a fresh link object and overwrites the current BLE config, so
            // calling build again reinstalls the same values.
            INSTANCE.bleConfig = new BleConfig(deviceCode, ssid, pass);
            return INSTANCE.bleConfig;
        }
    }

    public static class WifiConfigBuilder extends BleConfigBuilder {
        private String bssid;

        /**
         * Overridden only to narrow the return type, so a chain can still reach setBssid after the
         * inherited setters.
         */
        @Override
        public WifiConfigBuilder setDeviceCode(String deviceCode) {
            super.setDeviceCode(deviceCode);
            return this;
        }

        @Override
        public WifiConfigBuilder setSsid(String ssid) {
            super.setSsid(ssid);
            return this;
        }

        @Override
        public WifiConfigBuilder setPass(String pass) {
            super.setPass(pass);
            return this;
        }

        public WifiConfigBuilder setBssid(String bssid) {
            this.bssid = bssid;
            return this;
        }

        @Override
        public WifiConfig build() {
            // Replaces only the Wi-Fi link; the BLE link in INSTANCE stays as it is, even though
            // this builder extends BleConfigBuilder.
            INSTANCE.wifiConfig = new WifiConfig(deviceCode, ssid, pass, bssid);
            return INSTANCE.wifiConfig;
        }
    }

    /**
     * Any setter left uncalled stays null, and build writes that null over the current value.
     */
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
            // All three settings are replaced together, so an unset one clears whatever an earlier
            // build installed.
            INSTANCE.wifiSocketConfig = wifiSocketConfig;
            INSTANCE.bleStartName = bleStartNames;
            // Handed to YMSharedPreferenceManager rather than to a field, so getBleUUIDConfig and
            // the BLE link's service discovery read it back from there.
            YMSharedPreferenceManager.Companion.getInstance().putBleUUIDConfig(bleUUIDConfig);
            return INSTANCE;
        }
    }
}
