/*
 * Runs the SPP firmware update end to end, with the test playing the module. Each session is
 * queued with CONNECT and then OTA or VERIFY_OTA, the app's EnterDFU0 request is read from the
 * socket, and a version reply is fed back. From there the tests follow the XMODEM-1K transfer
 * through the real OtaService. They also cover failure on a closed stream, a lost link, a failed
 * reconnect, a wrong module type and the FS path, plus the parser for the FS reply frame.
 */
package com.brinovia.spp

import android.bluetooth.BluetoothAdapter
import com.brinovia.common.bean.Type
import com.brinovia.ota.bean.CmdStateT
import com.brinovia.ota.bean.UpgradeHostOpcode
import com.brinovia.ota.utils.XmodemUtils
import com.brinovia.spp.SppDevice.read
import com.brinovia.spp.SppDevice.send
import com.brinovia.spp.SppDevice.session
import com.brinovia.spp.SppDevice.waitFor
import com.brinovia.spp.bean.BluetoothDeviceWrapper
import com.brinovia.spp.bean.InternalVerifyOtaCallback
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.bluetooth.spp.request.Request
import sdk.core.ota.bean.ByteArrayHolder
import sdk.core.ota.bean.CmdFrame
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** Firmware update over SPP, the test playing the module. */
@RunWith(RobolectricTestRunner::class)
class SppOtaTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh session API from setUp.
     */
    private val imp = SppDevice.setUp()
    private val rec = Recorder()

    @After
    fun tearDown() {
        // Cleared after each test so the property set by the XMODEM tests does not carry over into
        // the next one.
        System.clearProperty("robolectric.bindRealServices")
    }

    /**
     * Gives n little-endian bytes of v; for example, le(300, 4) is 2C 01 00 00.
     */
    private fun le(v: Int, n: Int) = ByteArray(n) { (v shr (8 * it)).toByte() }

    /** A firmware file: module type, start version, image size, image at 1024. */
    private fun firmware(type: Int, versionStart: Int, image: ByteArray) =
        le(type, 2) + le(versionStart, 2) + ByteArray(2) + le(image.size, 4) + ByteArray(1014) + image

    /** Connects, asks for DFU, and gets the module's version reply: version 7, module type [type]. */
    private fun enterDfu(fileType: Int, type: String, image: ByteArray): BluetoothDeviceWrapper {
        // The firmware header is exactly 2 + 2 + 2 + 4 + 1014 = 1024 bytes, and bytes 4 and 5 are
        // zero unless a test sets byte 4.
        val w = session(imp, rec, Type.CONNECT, Type.OTA) { it.mFirmwareBytes = firmware(fileType, 5, image) }
        // The app's request is exactly 9 bytes.
        assertEquals("EnterDFU0", String(read(w, 9)))
        // The reply's last four characters are the module type: "0036" matches a file of type 36,
        // while "0037" is refused.
        send(w, "FSC00070001$type".toByteArray())
        // Returns once the reply has been received and reported, without running any work on the
        // main looper.
        waitFor(idle = false) { rec.events.any { it.startsWith("rx:FSC") } }
        return w
    }

    // Modules outside 80-89: the file goes out by XMODEM-1K from OtaService to the end
    @Test
    fun xmodemUpdateRunsToTheEnd() {
        System.setProperty("robolectric.bindRealServices", "true")
        // A 100-byte image makes a 1124-byte file, which is two 1024-byte blocks.
        val image = ByteArray(100) { (it * 7).toByte() }
        val w = enterDfu(36, "0036", image)
        send(w, byteArrayOf('C'.code.toByte())) // the session's own read takes the first request
        waitFor(idle = false) { w.mOtaJob!!.isCompleted } // before OtaService is bound and starts reading
        // OtaService.startOta reports BEGIN at 0% before its send loop starts.
        waitFor { "ota:0:${XmodemUtils.OTA_STATUS_BEGIN}" in rec.events }
        // This "C" starts the transfer on the OtaService side.
        send(w, byteArrayOf('C'.code.toByte()))
        val got = ByteArrayOutputStream()
        var seq = 1
        // Each block starts with STX (2), and the 1028 bytes after it are the block number, its
        // complement, 1024 data bytes and a 2-byte CRC.
        while (read(w, 1)[0].toInt() == 2) { // STX: a block; EOT ends
            val block = read(w, 1028)
            // Block numbers start at 1 and count up.
            assertEquals(seq++, block[0].toInt())
            got.write(block, 2, 1024)
            send(w, byteArrayOf(6))
        }
        // The loop stops at the EOT, which also gets an ACK.
        send(w, byteArrayOf(6))
        waitFor { "ota:100:${XmodemUtils.OTA_STATUS_FINISH}" in rec.events }
        val file = firmware(36, 5, image) // the whole file, as the decryption hands it back
        // The padding of the last block is cut off, so 1124 of the 2048 received bytes are
        // compared.
        assertArrayEquals(file, got.toByteArray().copyOf(file.size))
        w.release()
    }

    // The module closing its side during XMODEM ends the update as failed
    @Test
    fun xmodemEndsWhenTheModuleCloses() {
        System.setProperty("robolectric.bindRealServices", "true")
        val w = enterDfu(36, "0036", ByteArray(100))
        send(w, byteArrayOf('C'.code.toByte()))
        waitFor(idle = false) { w.mOtaJob!!.isCompleted }
        waitFor { "ota:0:${XmodemUtils.OTA_STATUS_BEGIN}" in rec.events }
        // Closing the feeder ends the session's input as if the module had closed its side. The
        // update then reports failure at 0%, and the session disconnects.
        shadowOf(w.mBluetoothSocket).inputStreamFeeder.close()
        waitFor { "ota:0:${XmodemUtils.OTA_STATUS_FAILED}" in rec.events && "disconnected" in rec.events }
    }

    // The link failing before the module's version reply fails the update
    @Test
    fun linkLostBeforeTheVersionReplyFailsTheUpdate() {
        val w = session(imp, rec, Type.CONNECT) { it.mFirmwareBytes = firmware(36, 5, ByteArray(16)) }
        w.inputStream!!.close() // reads now fail, as on a lost link
        // OTA is queued only after the stream is closed, so its very first read fails.
        w.getRequestQueue().add(Request(Type.OTA))
        w.pollRequest()
        waitFor { "ota:0:${XmodemUtils.OTA_STATUS_FAILED}" in rec.events && "disconnected" in rec.events }
    }

    // Bluetooth off while the module restarts for a file that asks for it: the reconnect fails,
    // and so does the update
    @Test
    fun failedReconnectFailsTheUpdate() {
        // Byte 4 set to 1 makes this file ask for the reconnect.
        val w = session(imp, rec, Type.CONNECT, Type.OTA) { it.mFirmwareBytes = firmware(36, 5, ByteArray(16)).also { f -> f[4] = 1 } }
        assertEquals("EnterDFU0", String(read(w, 9)))
        // Bluetooth goes off before the version reply arrives, so the reconnect that follows
        // cannot succeed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        send(w, "FSC000700010036".toByteArray())
        waitFor { "ota:0:${XmodemUtils.OTA_STATUS_FAILED}" in rec.events }
    }

    // Verified update: a module of the file's model starts the update, and the receive loop
    // leaves the stream to it
    @Test
    fun verifiedUpdateTakesTheStreamOver() {
        // The file's start version is 0 here; RECEIVE runs before VERIFY_OTA.
        val w = session(imp, rec, Type.CONNECT, Type.RECEIVE, Type.VERIFY_OTA) { it.mFirmwareBytes = firmware(36, 0, ByteArray(16)) }
        // Waits until the session handler holds the AT timeout, which means the check has been
        // sent.
        waitFor { w.handler.hasCallbacks(w.atTimeOutRunnable) }
        // At this point mOtaJob is the receive loop's job.
        val receive = w.mOtaJob!!
        // The module's answer; after it, the session sends EnterDFU0.
        send(w, "BT36".toByteArray())
        assertEquals("EnterDFU0", String(read(w, 9)))
        // The receive job ends, leaving the stream to the update.
        waitFor { receive.isCompleted }
        // A version reply for module 0037, which does not match the file's 36.
        send(w, "FSC000700010037".toByteArray())
        waitFor { "ota:0:${XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED}" in rec.events }
    }

    // a version reply whose digits don't parse (here for the line end after them) is still answered
    @Test
    fun unparsedVersionReplyIsAnswered() {
        val w = session(imp, rec, Type.CONNECT)
        // Called directly with a reply that ends in CR LF; the model failure is reported at once,
        // so the assert follows without any wait.
        InternalVerifyOtaCallback(w, "99", 5).packetReceived(SppDevice.ADDRESS, "+VER=BT12,V1.2.3\r\n", "", ByteArray(0))
        assertTrue("ota:0:${XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED}" in rec.events)
    }

    // Modules 80-89: the image's magic is compared with a blanked string, so the check fails; the
    // "FS" frame's header is blanked too, so no upgrade frame can be built
    @Test
    fun fsUpdateStopsAtTheBlankedMagic() {
        val w = enterDfu(85, "0085", ByteArray(64) { 0x41 })
        // The session reports VERIFY_APP_VERSION_FAILED at 0% and disconnects.
        waitFor { "ota:0:${XmodemUtils.OTA_STATUS_VERIFY_APP_VERSION_FAILED}" in rec.events && "disconnected" in rec.events }
        assertThrows(IndexOutOfBoundsException::class.java) {
            // Building a START_REQ frame with no payload throws, as asserted here.
            w.sendOtaPacket(w, UpgradeHostOpcode.UPGRADE_HOST_START_REQ.value.toByte(), null, 0)
        }
    }

    // a module of another type than the file's is refused
    @Test
    fun otherModuleTypeIsRefused() {
        // A file of type 36 against a reply for module 0037.
        enterDfu(36, "0037", ByteArray(16))
        waitFor { "ota:0:${XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED}" in rec.events && "disconnected" in rec.events }
    }

    // the module's "FS" reply frame: junk before 'F' is skipped, opcode at 2, length LE32 at 3
    @Test
    fun replyFrameIsParsed() {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SppDevice.ADDRESS)
        val w = BluetoothDeviceWrapper(SppDevice.ADDRESS, device, SppDevice.app, imp)
        // A fresh parser state and an empty frame, on a wrapper that never connects.
        w.mCmdParser = ByteArrayHolder()
        w.mCmdFrame = CmdFrame()
        // The stream holds a junk "x", then "FS", the opcode, the length 300 little-endian, 6 more
        // bytes, and CR LF.
        w.inputStream = ByteArrayInputStream("xFS".toByteArray() + UpgradeHostOpcode.UPGRADE_HOST_START_SYNC.value.toByte() +
            le(300, 4) + ByteArray(6) + "\r\n".toByteArray())
        // Parses one frame from inputStream.
        w.receiveCmdFrame(w)
        assertEquals(UpgradeHostOpcode.UPGRADE_HOST_START_SYNC.value, w.mCmdFrame!!.opcode.toInt())
        assertEquals(300, w.mCmdFrame!!.length)
        // A START_SYNC frame sets mSync.
        assertTrue(w.mSync)
        // After a complete frame, the parser is back in its starting state.
        assertEquals(CmdStateT.CMD_PARSER_W4_HA, w.mCmdParser!!.state)
    }
}
