/*
 * Kotlin interface defaults let implementers override only the events they need, and deviceId may
 * be null.
 */
package com.norronor.jianc.callback

/**
 * What a JianChuang SPP link reports, by device id; every method does nothing unless overridden.
 */
interface SPPConnectListener {
    fun onStartConnect(deviceId: String?) {}
    fun onConnectSuccess(deviceId: String?) {}
    fun onConnectFail(deviceId: String?) {}
    fun onDisConnected(deviceId: String?) {}
}
