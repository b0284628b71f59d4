package com.brinovia.spp.controler

import sdk.core.spp.callback.SppCentralCallbacks

interface FscSppCentralApi {
    val isConnected: Boolean
    fun send(data: ByteArray)
    fun disconnect()
    fun startScan()
    fun stopScan()
    fun setCallbacks(callbacks: SppCentralCallbacks)
    fun connect(address: String)
}
