/*
 * Immutable pair of host string and port, set once in the constructor and read through getters.
 */
package com.norronor.bean;

/**
 * The device's TCP endpoint on its Wi-Fi.
 */
public class WifiSocketConfig {
    private final String ip;
    private final int port;

    public WifiSocketConfig(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
