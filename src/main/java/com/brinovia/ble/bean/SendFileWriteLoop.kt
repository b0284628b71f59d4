/*
 * Sends a stream over a BLE characteristic in chunks of at most mMaximumPacketByte bytes, one GATT
 * write at a time. Each pass reads a chunk, then waits out a pause, the send interval,
 * flow-control credits and any write still pending. It then reports the chunk and progress and
 * issues the write. The wrapper's mIsPaused, mCredits and mIsWriting flags are shared with other
 * code, which must clear mIsWriting and refill credits for the loop to advance.
 */
package com.brinovia.ble.bean

import android.bluetooth.BluetoothGattCharacteristic

import androidx.annotation.RequiresPermission

import app.util.log.Logger

import java.io.InputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.yield

class SendFileWriteLoop(
    private val stream: InputStream,
    private val deviceWrapper: BluetoothDeviceWrapper,
    private val characteristic: BluetoothGattCharacteristic,
) {
    @RequiresPermission(anyOf = ["android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH"])
    suspend fun run(scope: CoroutineScope) {
        stream.use {

            // Progress is measured against available(). For example, a 45-byte stream with 20-byte
            // packets gives chunks of 20, 20 and 5, and progress of 44, 88 and 100.
            val totalSize = stream.available()
            var sendSize = 0

            Logger.debug(
                "BLE sendFile mMaximumPacketByte => ${deviceWrapper.mMaximumPacketByte}"
            )
            val buffer = ByteArray(deviceWrapper.mMaximumPacketByte)
            while (true) {
                val n = stream.read(buffer)
                if (n == -1 || !scope.isActive) {
                    break
                }

                while (deviceWrapper.mIsPaused && scope.isActive) {
                    delay(0)
                }
                // If the scope is cancelled while paused, the chunk is skipped, and the next pass
                // leaves at the isActive check.
                if (!scope.isActive) continue
                //百分比
                sendSize += n
                deviceWrapper.mWriteCharacteristic?.apply {
                    // Only the n bytes read are copied, so a short last chunk carries no leftover
                    // bytes from the previous read.
                    value = buffer.sliceArray(0..<n)
                }
                delay(deviceWrapper.mSendInterval)
                // 流控
                if (deviceWrapper.mFlowControl) {
                    while (deviceWrapper.mCredits <= 0) {
                        yield()
                    }
                    // Each packet sent under flow control uses up one credit.
                    deviceWrapper.mCredits--
                }

                while (deviceWrapper.mIsWriting) {
                    yield()
                }

                deviceWrapper.packetSender().run {

                    packetSend(
                        deviceWrapper.mAddress, String(characteristic.value), characteristic.value
                    )

                    sendPacketProgress(
                        deviceWrapper.mAddress,
                        ((sendSize.toFloat() / totalSize.toFloat()) * 100).toInt(),
                        characteristic.value
                    )
                }

                // The flag is set under mWriteLock before writing, so the next pass waits until
                // the flag is cleared again.
                synchronized(deviceWrapper.mWriteLock) {
                    deviceWrapper.mIsWriting = true
                }
                //定义一个发送的消息，回调会有结果的
                deviceWrapper.mBluetoothGatt.writeCharacteristic(characteristic)
            }
        }
    }
}
