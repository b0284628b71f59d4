/*
 * Fixes the behavior of TextHelpers under Robolectric: little-endian unsigned 32-bit reads, a
 * StringBuilder seeded with a prefix, and debug and error logging under its own tag, checked
 * through ShadowLog.
 */
package app.text

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TextHelpersTest {
    @Test
    fun helpersServeTheirCallers() {
        // an "FS" frame as the SPP OTA parser holds it: length at 3, an ignored u32 at 7
        val buffer = byteArrayOf(0x46, 0x53, 0x05, 0xF6.toByte(), 0x01, 0, 0, 1, 0, 0, 0x80.toByte())
        // The bytes F6 01 00 00 at offset 3, read little-endian, give 0x000001F6, which is 502.
        assertEquals(502, TextHelpers.readUInt32(buffer, 3).toInt())
        // The bytes 01 00 00 80 at offset 7 give 0x80000001, which is 2147483649; as a Long it
        // stays positive instead of wrapping to a negative Int.
        assertEquals(2147483649L, TextHelpers.readUInt32(buffer, 7))
        assertEquals("failed to connect to server, error ->refused",
            TextHelpers.messageBuilder("failed to connect to server, error ->").append("refused").toString())
        TextHelpers.logD("SPP nextRequest => 手动断开连接")
        TextHelpers.logE(" IOException => closed")
        val logs = ShadowLog.getLogsForTag("TextHelpers")
        // Checks both the order of the entries and that one is debug and the other error.
        assertEquals(listOf(Log.DEBUG, Log.ERROR), logs.map { it.type })
        assertEquals(" IOException => closed", logs[1].msg)
    }
}
