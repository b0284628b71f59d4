/*
 * Drives an SPP session through connect, receive, the encryption handshake, the AT exchange and
 * writes, and checks the event strings the Recorder logs. Each test opens a wrapper with
 * session(), listing the request types to run, and can pass a block that sets fields on the
 * wrapper. send() plays the device's side into the wrapper, and read() takes what the wrapper
 * wrote out. Timeouts are tested on Robolectric's main looper, where idleFor moves the clock
 * forward without real waiting.
 */
package com.brinovia.spp

import com.brinovia.common.bean.ConnectType
import com.brinovia.common.bean.Type
import com.brinovia.encrypted.controler.FscEncryptApiImp
import com.brinovia.spp.SppDevice.read
import com.brinovia.spp.SppDevice.send
import com.brinovia.spp.SppDevice.session
import com.brinovia.spp.SppDevice.waitFor
import com.brinovia.spp.bean.SendFileCoroutine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SppSessionTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own imp. The tests
     * read isConnected and deviceWrappers from it.
     */
    private val imp = SppDevice.setUp()
    /**
     * The tests search its events for strings such as connected:CONNECT, rx:hello, disconnected,
     * atStart and atEnd.
     */
    private val rec = Recorder()

    // CONNECT and RECEIVE, then the session is registered and reported; device bytes
    // arrive as packets; DISCONNECT releases it
    @Test
    fun sessionConnectsReceivesAndDisconnects() {
        // The wrapper returned here is the one the test sends to, reads from and queues requests
        // on.
        val w = session(imp, rec, Type.CONNECT, Type.RECEIVE)
        // The connect event carries the connect type, here CONNECT. The assertions below hold only
        // once it is logged.
        waitFor { "connected:CONNECT" in rec.events }
        assertTrue(imp.isConnected)
        // The session is registered under SppDevice.ADDRESS as the same wrapper object that was
        // returned.
        assertEquals(w, imp.deviceWrappers[SppDevice.ADDRESS])

        // The bytes play the device's side and are expected back as an rx event holding their
        // text.
        send(w, "hello".toByteArray())
        waitFor { "rx:hello" in rec.events }

        // A DISCONNECT request is queued directly, and pollRequest is then called so the wrapper
        // takes it up.
        w.getRequestQueue().add(app.bluetooth.spp.request.Request(Type.DISCONNECT))
        w.pollRequest()
        waitFor { "disconnected" in rec.events }
        assertFalse(imp.isConnected)
    }

    // ENCRYPT: the password goes out, and the device's AUTH answer fails the check
    @Test
    fun authAnswerIsRejected() {
        // The block gives the session an encryption API and the password that the ENCRYPT step
        // sends.
        val w = session(imp, rec, Type.CONNECT, Type.RECEIVE, Type.ENCRYPT) {
            it.mFscEncryptApiImp = FscEncryptApiImp()
            it.mPasswordInfo = "pw".toByteArray()
        }
        // Two bytes, the length of pw, are taken from what the wrapper wrote. They must be the
        // password.
        assertArrayEquals("pw".toByteArray(), read(w, 2))
        // The check does not accept this answer, so the link is expected to drop.
        send(w, "AUTH:1234".toByteArray())
        waitFor { "disconnected" in rec.events }
        // A failed check must end the session without any connected event.
        assertFalse("connected:CONNECT" in rec.events)
    }

    // ENCRYPT with no answer: the 6 s timeout, on the looper's clock, drops the link
    @Test
    fun silentDeviceTimesOutAuth() {
        val w = session(imp, rec, Type.CONNECT, Type.RECEIVE, Type.ENCRYPT) {
            it.mFscEncryptApiImp = FscEncryptApiImp()
            it.mPasswordInfo = "pw".toByteArray()
        }
        // Reading the password first makes sure the handshake has begun before the clock moves.
        read(w, 2)
        // 5900 ms is just under the 6 s limit, so the link must still be up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900))
        assertFalse("disconnected" in rec.events)
        // Another 200 ms brings the total to 6100 ms, past the limit, so the timeout has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue("disconnected" in rec.events)
    }

    /** A MODIFY session whose AT request is current: its open command has gone out (it is blank). */
    private fun atSession() = session(imp, rec, Type.CONNECT, Type.RECEIVE, Type.AT) {
        // The MODIFY connect type takes the AT path. Its connect event is logged as
        // connected:MODIFY.
        it.mConnectType = ConnectType.MODIFY
        // This is the one queued command, which internalSendAtCommand sends later.
        it.getAtCommandQueue().add("AT+VER")
    }.also { w -> waitFor { w.mCurrentRequest?.type == Type.AT } }

    // The AT-engine open command is blanked, so the module hears nothing; here it announces
    // its engine itself, and a query goes out and its answer is reported
    @Test
    fun atQueryExchange() {
        val w = atSession()
        // Because the open command was blank, the module's announcement is played here unprompted.
        send(w, "\$OK,Opened\$".toByteArray())
        waitFor { "connected:MODIFY" in rec.events }
        // The first at-prefixed event must be atStart, which comes before any result.
        assertEquals("atStart", rec.events.first { it.startsWith("at") })
        w.internalSendAtCommand()
        // AT+VER plus CR and LF is 8 bytes.
        assertEquals("AT+VER\r\n", String(read(w, 8)))
        send(w, "+VER=V1.2.3\r\nOK\r\n".toByteArray())
        waitFor { "atEnd" in rec.events }
        // The event joins the command and the value V1.2.3 with two more fields. Only the exact
        // string is checked.
        assertTrue("at:AT+VER:V1.2.3:5:2" in rec.events)
    }

    // with no answer to the open command, 3 s on the looper's clock end the AT session
    @Test
    fun silentAtEngineTimesOut() {
        val w = atSession()
        // The blanked open command left nothing in the socket's output sink.
        assertEquals(0, shadowOf(w.mBluetoothSocket).outputStreamSink.available())
        // 3000 ms of looper time reach the 3 s AT limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue("modifyFail" in rec.events)
        assertFalse(imp.isConnected)
    }

    // A write made while the one before is still going out follows it, not dropped
    @Test
    fun backToBackWritesAllGoOut() {
        val w = session(imp, rec, Type.CONNECT, Type.RECEIVE)
        w.write(ByteArray(3000) { it.toByte() }) // more than the pipe holds: its send job is still running
        // This write is made while the first write's job still runs. It must follow that job's
        // bytes, not replace them.
        w.write("end".toByteArray())
        // 3003 bytes are read: the 3000 in order, then end.
        assertArrayEquals(ByteArray(3000) { it.toByte() } + "end".toByteArray(), read(w, 3003))
    }

    // Test data streamed to the device arrives whole and in order
    @Test
    fun throughputTestDataArrives() {
        val w = session(imp, rec, Type.CONNECT, Type.RECEIVE)
        // runBlocking runs the coroutine to completion on the test thread before the read.
        runBlocking { SendFileCoroutine(3000, w).run() }
        // toByte wraps each index, so the expected bytes cycle through 0..127 and then -128..-1,
        // every 256.
        assertArrayEquals(ByteArray(3000) { it.toByte() }, read(w, 3000))
    }
}
