package com.brinovia.spp.service

import android.app.Service
import android.os.Handler
import android.os.Looper
import com.brinovia.ota.utils.XmodemUtils
import sdk.core.spp.callback.SppCentralCallbacks
import java.io.InputStream
import java.io.OutputStream

/**
 * The state of an XMODEM firmware transfer over an SPP session: the session's streams, the sender,
 * and a resend of the last packet when the module does not answer in time.
 */
abstract class OTAService : Service() {
    lateinit var inputStream: InputStream
    lateinit var outputStream: OutputStream
    lateinit var xmodem: XmodemUtils
    val buffer = ByteArray(1)
    val handler = Handler(Looper.getMainLooper())
    var retryCount = 0
    var sendDone = false
    var sender: SppCentralCallbacks? = null
    private var lastPacket = ByteArray(0)
    val retryRunnable: Runnable = Runnable { sendPacket(this, lastPacket) }

    companion object {
        private const val RETRY_DELAY = 3000L

        fun sendPacket(state: OTAService, data: ByteArray) {
            state.lastPacket = data
            state.outputStream.write(data)
            state.outputStream.flush()
            state.handler.postDelayed(state.retryRunnable, RETRY_DELAY)
        }
    }
}
