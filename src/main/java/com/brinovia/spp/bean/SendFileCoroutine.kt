/*
 * Builds in-memory test data of the given size and passes it as a stream to the device's send job.
 */
package com.brinovia.spp.bean

import com.brinovia.common.utils.createTestData
import java.io.ByteArrayInputStream

class SendFileCoroutine(private val size: Int, private val device: BluetoothDeviceWrapper) {

    suspend fun run() {
        val stream: ByteArrayInputStream = createTestData(size)
        device.startSendJob(stream)
    }

}
