/*
 * Lets BLE link observers override only the events they need, since every callback does nothing by
 * default.
 */
package com.norronor.comunication.callback;

/**
 * BLE link events; each gets the name the link was started with.
 */
public interface BleConnectListener {
    default void onStartConnect(String deviceName) {
    }

    default void onConnectSuccess(String deviceName) {
    }

    default void onConnectFail(String deviceName) {
    }

    default void onDisConnected(String deviceName) {
    }
}
