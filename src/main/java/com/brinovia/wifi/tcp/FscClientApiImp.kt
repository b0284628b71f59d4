package com.brinovia.wifi.tcp

import io.netty.channel.Channel
import io.netty.util.concurrent.Future

/**
 * Client end of the text link to the Wi-Fi module (ClientConnectAction reports to it): keeps the
 * channel and whether it is up, and hands each received text to [listener].
 */
class FscClientApiImp(private val listener: (String) -> Unit) {
    var channel: Channel? = null
    var connected = false

    fun onDataReceived(data: String) = listener(data)

    fun onTcpClientConnected() {
        connected = true
    }

    fun onTcpClientDisconnected() {
        connected = false
    }

    fun onConnectComplete(host: String, port: Int, future: Future<in Void>) {
        if (!future.isSuccess) {
            android.util.Log.d("FscClientApiImp", "connect to $host:$port failed: ${future.cause()}")
        }
    }

    fun updateChannel(channel: Channel) {
        this.channel = channel
    }
}
