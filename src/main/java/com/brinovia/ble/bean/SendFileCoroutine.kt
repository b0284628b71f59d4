/*
 * Builds a test stream of dataSize bytes and passes it to the wrapper's sendFile.
 */
package com.brinovia.ble.bean

import com.brinovia.common.utils.createTestData

class SendFileCoroutine(
    private val dataSize: Int,
    private val deviceWrapper: BluetoothDeviceWrapper,
) {

    suspend fun run() {

        val stream = createTestData(dataSize)//原始流

        //开始调用发送
        deviceWrapper.sendFile(stream)

    }
}
