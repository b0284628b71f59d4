/*
 * Exercises JiancCommunicationService as the Bluetooth SPP transport for CommunicationService's
 * framed commands, under Robolectric with SppDevice standing in for the remote end. link() runs
 * the whole connect path: it installs the transparent receive listener, sets
 * ParamSettings.isTransparentData, starts connectSPPBLE, advances the main looper until discovery
 * runs and then broadcasts either a found device or a finished scan. The tests then write frames
 * into the device wrapper's socket with send and read what the phone wrote with read. The order of
 * those reads and writes checks that replies are matched to commands and that queued sends stay
 * whole.
 */
package com.norronor.jianc

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import com.brinovia.spp.SppDevice
import com.brinovia.spp.SppDevice.read
import com.brinovia.spp.SppDevice.send
import com.brinovia.spp.SppDevice.waitFor
import com.norronor.common.ParamSettings
import com.norronor.comunication.callback.TransparentDataPool
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.jianc.callback.SPPConnectListener
import com.norronor.jianc.service.JiancCommunicationService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** JiancCommunicationService carrying CommunicationService's frames over SPP. */
@RunWith(RobolectricTestRunner::class)
class JiancLinkTest {
    /**
     * deviceWrappers, keyed by Bluetooth address, gives the wrapper whose socket each test reads
     * from and writes to once link() has connected.
     */
    private val imp = SppDevice.setUp()
    /**
     * The connect listener appends "up D1" or "fail D1" here and a test listener appends "rx";
     * waitFor polls the queue for those entries.
     */
    private val events = ConcurrentLinkedQueue<String>()
    /**
     * The service is started with an AppName extra and startCommand(0, 1), so it has passed
     * through onStartCommand before connectSPPBLE is called.
     */
    private val jianc = Robolectric.buildService(JiancCommunicationService::class.java, Intent().putExtra("AppName", "Moto"))
        .create().startCommand(0, 1).get()
    private val comm = Robolectric.buildService(CommunicationService::class.java).create().get()

    /**
     * TransparentDataPool's listeners and ParamSettings.isTransparentData are static, so they are
     * reset here; without that, one test's listeners and flag would leak into the next.
     */
    @After
    fun tearDown() {
        jianc.release()
        TransparentDataPool.getReceiveListeners().clear()
        ParamSettings.isTransparentData = false
    }

    /** connectSPPBLE, the scan finds the device, the session comes up. */
    private fun link(found: Boolean = true) {
        // The transparent receive listener and flag are set before connecting so that frames
        // arriving on the SPP session are handed to CommunicationService.
        comm.createTransparentReceiveListener()
        ParamSettings.isTransparentData = true
        jianc.connectSPPBLE("D1", SppDevice.ADDRESS, object : SPPConnectListener {
            override fun onConnectSuccess(deviceId: String?) { events.add("up $deviceId") }
            override fun onConnectFail(deviceId: String?) { events.add("fail $deviceId") }
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // the scan starts 50 ms later
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering)
        // In the failure case no ACTION_FOUND is sent, so the finished scan alone must lead the
        // service to report onConnectFail for D1.
        if (!found) {
            SppDevice.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            return waitFor { "fail D1" in events }
        }
        // The found broadcast carries the SppDevice address and an RSSI of -50, and sppConnected
        // is checked only after the success callback has fired.
        SppDevice.app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SppDevice.ADDRESS))
            .putExtra(BluetoothDevice.EXTRA_RSSI, (-50).toShort()))
        waitFor { "up D1" in events }
        assertTrue(jianc.sppConnected)
    }

    /**
     * Builds the frame the device expects: four 0xFE header bytes, the command, a zero, the
     * payload length twice, the payload, then a checksum. For example, frame(0x1C, 1, 2) is FE FE
     * FE FE 1C 00 02 02 01 02 23, which is 11 bytes.
     */
    private fun frame(cmd: Int, vararg payload: Int): ByteArray {
        val b = byteArrayOf(-2, -2, -2, -2, cmd.toByte(), 0, payload.size.toByte(), payload.size.toByte()) +
            payload.map { it.toByte() }.toByteArray()
        // The checksum adds every byte after the header and keeps only the low byte:
        // 0x1C+0+2+2+1+2 = 0x23. Sums above 255 wrap, and bytes of 0x80 or more count as negative
        // here because Byte.toInt keeps the sign.
        return b + b.drop(4).sumOf { it.toInt() }.toByte()
    }

    // A command waits for its reply, which comes back over the same SPP session
    @Test
    fun commandGetsItsReplyOverSpp() {
        link()
        val w = imp.deviceWrappers[SppDevice.ADDRESS]!!
        val answer = ByteArray(8)
        comm.setRet_buffer(answer)
        // Trans_Ins blocks until a reply arrives, so it runs on its own thread while the test
        // thread reads the request and writes the answer back.
        val call = Executors.newSingleThreadExecutor().submit<Int> { comm.Trans_Ins(0x1C, byteArrayOf(1, 2), 2, true) }
        assertArrayEquals(frame(0x1C, 1, 2), read(w, 11))
        send(w, frame(0x32, 0xAA, 0xBB))
        // Trans_Ins returns 2, the reply's payload length, and it copies the payload AA BB into
        // the front of the buffer given to setRet_buffer.
        assertEquals(2, call.get(10, TimeUnit.SECONDS))
        assertArrayEquals(byteArrayOf(0xAA.toByte(), 0xBB.toByte()), answer.copyOf(2))
    }

    // A packet the device sends unasked is not taken for a later command's reply, so
    // what is queued behind the command waits for that reply
    @Test
    fun unaskedPacketIsNoReply() {
        link()
        val w = imp.deviceWrappers[SppDevice.ADDRESS]!!
        // The "rx" entry proves the unasked 0xA0 frame was delivered as incoming data before the
        // command is sent, so it cannot be taken for that command's reply.
        TransparentDataPool.addReceiveListener { _, _ -> events.add("rx") }
        send(w, frame(0xA0, 5))
        waitFor { "rx" in events }
        comm.setRet_buffer(ByteArray(8))
        val call = Executors.newSingleThreadExecutor().submit<Int> { comm.Trans_Ins(0x1C, byteArrayOf(1), 1, true) }
        assertArrayEquals(frame(0x1C, 1), read(w, 10))
        // This notification is queued while the command still waits for its reply. For the next
        // 500 ms the looper is idled, and the socket's sink must stay empty the whole time.
        comm.Trans_InsNotify(0xA5, byteArrayOf(7), 1)
        val end = System.currentTimeMillis() + 500 // well inside the 2 s reply wait
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        assertEquals(0, shadowOf(w.mBluetoothSocket).outputStreamSink.available())
        // Only after the 0x32 reply does the command finish, and then the queued 0xA5 frame goes
        // out.
        send(w, frame(0x32, 0xAA))
        assertEquals(1, call.get(10, TimeUnit.SECONDS))
        assertArrayEquals(frame(0xA5, 7), read(w, 10))
    }

    // Notifications queued back to back go out one after another, whole and in order
    @Test
    fun queuedSendsGoOutInOrder() {
        link()
        val w = imp.deviceWrappers[SppDevice.ADDRESS]!!
        comm.Trans_InsNotify(0xA5, byteArrayOf(7), 1)
        comm.Trans_InsNotify(0xA6, byteArrayOf(8, 9), 2)
        // The 21 bytes are the 10-byte frame for 0xA5 followed by the 11-byte frame for 0xA6, with
        // no bytes interleaved and neither frame reordered.
        assertArrayEquals(frame(0xA5, 7) + frame(0xA6, 8, 9), read(w, 21))
    }

    // a scan that ends without the device reports the connect as failed
    @Test
    fun scanWithoutTheDeviceFails() {
        link(found = false)
        assertFalse(jianc.sppConnected)
    }
}
