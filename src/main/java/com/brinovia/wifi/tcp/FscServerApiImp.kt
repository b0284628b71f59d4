package com.brinovia.wifi.tcp

import io.netty.channel.Channel

/**
 * Server end of the text link (ServerConnectAction runs it): hands each text a client sends, with
 * that client's channel, to [listener]; [channel] is the listening channel while it runs.
 */
class FscServerApiImp(private val listener: (Channel, String) -> Unit) {
    @Volatile
    var channel: Channel? = null
    var error: Throwable? = null

    fun onDataReceived(client: Channel, data: String) = listener(client, data)

    fun onError(e: Throwable) {
        error = e
    }
}
