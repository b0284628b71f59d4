package com.brinovia.ota.utils

import com.brinovia.ota.error.SendingCanceledException
import com.brinovia.ota.error.SendingEndedException

/**
 * XMODEM-1K sender (CRC mode). Each byte the receiver sends asks for the next thing to send:
 * 'C' or NAK the current block again, ACK the next block (EOT after the last; after the EOT's ACK the
 * transfer has ended), CAN stops it.
 */
class XmodemUtils(
    private val data: ByteArray,
    private val onProgress: (Float) -> Unit,
    private val onFinish: () -> Unit
) {
    private val blocks = (data.size + BLOCK - 1) / BLOCK
    private var block = 0
    private var started = false

    fun getData(request: Byte): ByteArray {
        when (request) {
            CAN -> throw SendingCanceledException()
            ACK -> if (started) {
                block++
                if (block > blocks) {
                    onFinish()
                    throw SendingEndedException()
                }
                onProgress(block * 100f / blocks)
            }
        }
        started = true
        return if (block < blocks) frame(block) else byteArrayOf(EOT)
    }

    private fun frame(index: Int): ByteArray {
        val out = ByteArray(BLOCK + 5) { if (it in 3 until BLOCK + 3) 0x1A else 0 }
        out[0] = STX
        out[1] = (index + 1).toByte()
        out[2] = (255 - ((index + 1) and 0xFF)).toByte()
        val from = index * BLOCK
        System.arraycopy(data, from, out, 3, minOf(BLOCK, data.size - from))
        var crc = 0
        for (i in 3 until BLOCK + 3) {
            crc = crc xor ((out[i].toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        }
        out[BLOCK + 3] = (crc shr 8 and 0xFF).toByte()
        out[BLOCK + 4] = (crc and 0xFF).toByte()
        return out
    }

    companion object {
        const val OTA_STATUS_BEGIN = 1
        const val OTA_STATUS_PROCESSING = 2
        const val OTA_STATUS_FINISH = 3
        const val OTA_STATUS_FAILED = 4
        const val OTA_STATUS_VERIFY_MODEL_FAILED = 5
        const val OTA_STATUS_VERIFY_APP_VERSION_FAILED = 6
        const val OTA_STATUS_AT_FAILED = 7

        private const val BLOCK = 1024
        private const val STX: Byte = 0x02
        private const val EOT: Byte = 0x04
        private const val ACK: Byte = 0x06
        private const val CAN: Byte = 0x18
    }
}
