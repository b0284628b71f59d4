package com.brinovia.wifi.ble;

/**
 * Result of a Wi-Fi module's network setup: the address it obtained, or none in time.
 */
public interface FscNetworkCentralCallbacks {
    void success(String ip);

    void failure();
}
