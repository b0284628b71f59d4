/*
 * Streams an input stream to the device over its output stream in chunks of at most maxPacketSize
 * bytes. Each chunk is sent only once sendPending is false, and it is reported through packetSend
 * and sendPacketProgress. A pause of lastTime follows each write. The loop stops at end of stream
 * or on cancellation. The stream is closed when the loop ends, and an IO error closes the socket.
 */
package com.brinovia.spp.bean

import com.brinovia.common.utils.bytesToHex
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class SendFileWriteLoop(private val stream: InputStream, private val wrapper: BluetoothDeviceWrapper) {
    suspend fun CoroutineScope.run() {
        stream.use {
            var writeLength = 0
            // The total is taken once before reading, so for 1000 available bytes, 250 sent bytes
            // report 25.
            val len = stream.available()
            val buffer = ByteArray(wrapper.maxPacketSize)
            try {
                var readLength = stream.read(buffer)
                while (readLength != -1 && isActive) {
                    // Wait until the previous packet is no longer pending
                    if (wrapper.sendPending && isActive) {
                        delay(0)
                        // Skipping the read keeps the current chunk, so it is retried rather than
                        // lost.
                        continue
                    } else if (isActive) {
                        writeLength += readLength
                        // Only the bytes just read are sent, so a final 7-byte read from a 20-byte
                        // buffer sends 7 bytes.
                        val writeBuffer = buffer.copyOfRange(0, readLength)
                        wrapper.fscCallbacks.packetSend(
                            wrapper.address,
                            String(writeBuffer),
                            writeBuffer
                        )
                        wrapper.fscCallbacks.sendPacketProgress(
                            wrapper.address,
                            (writeLength.toFloat() / len * 100).toInt(),
                            writeBuffer
                        )
                        // With no output stream the write is skipped, but the chunk was still
                        // reported as sent.
                        wrapper.outputStream?.write(writeBuffer)
                        wrapper.outputStream?.flush()
                        delay(wrapper.lastTime)
                    }
                    readLength = stream.read(buffer)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // A failed close is caught, so the original IO error ends the loop quietly.
                try {
                    wrapper.socket?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
