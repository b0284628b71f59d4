/*
 * Test support for SPP sessions under Robolectric. Recorder turns each report into a short string
 * in a queue that several threads can use at once. SppDevice builds a session, feeds bytes into
 * the shadow socket's input, reads what the app wrote from its output, and waits for conditions
 * for at most 10 s. The waits run the main looper while polling, so reports posted there are
 * delivered.
 */
package com.brinovia.spp

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.bluetooth.spp.request.Request
import com.brinovia.common.bean.Type
import com.brinovia.spp.bean.BluetoothDeviceWrapper
import com.brinovia.spp.controler.FscSppCentralApiImp
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.spp.callback.SppCentralCallbacks
import java.util.concurrent.ConcurrentLinkedQueue

/** Records what a session reports (from any thread). */
class Recorder : SppCentralCallbacks {
    val events = ConcurrentLinkedQueue<String>()
    override fun packetReceived(address: String, strValue: String, hexString: String, data: ByteArray) { events.add("rx:$strValue") }
    override fun sppPeripheralConnected(device: android.bluetooth.BluetoothDevice, connectType: com.brinovia.common.bean.ConnectType) { events.add("connected:$connectType") }
    override fun sppPeripheralDisconnected(address: String?) { events.add("disconnected") }
    /**
     * progress is cut to a whole percent, giving the "ota:0:<status>" strings the firmware-update
     * tests look for.
     */
    override fun otaProgressUpdate(name: String?, progress: Float, status: Int) { events.add("ota:${progress.toInt()}:$status") }
    override fun startATCommand() { events.add("atStart") }
    override fun endATCommand() { events.add("atEnd") }
    /**
     * A null parameter shows up as the text "null".
     */
    override fun atCommandCallBack(command: String, param: String?, type: Int, status: Int) { events.add("at:$command:$param:$type:$status") }
    override fun connectToModifyFail() { events.add("modifyFail") }
    override fun sendPacketProgress(address: String, percentage: Int, sendByte: ByteArray) { events.add("progress:$percentage") }
}

/**
 * The test's side of an SPP module: a session's shadow socket, with bounded waits that keep the main
 * looper running (the session posts its reports there).
 */
object SppDevice {
    /**
     * Every session uses this one address.
     */
    const val ADDRESS = "00:11:22:33:44:55"
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun setUp(): FscSppCentralApiImp {
        // The shadow adapter starts enabled; failedReconnectFailsTheUpdate turns it off partway
        // through.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // the session's default UUID is blank: a caller's custom one is used
        FscSppCentralApiImp.CUSTOM_SPP_UUID = "5e2c4a3e-1b7f-4a8e-9d0c-7f1e2d3c4b5a"
        // Clears the private static singleton through reflection, so getInstance builds a fresh
        // object for each test instead of returning one left by an earlier test.
        FscSppCentralApiImp::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return FscSppCentralApiImp.getInstance(app) as FscSppCentralApiImp
    }

    /** A session on [imp] that works through [types] in order, reporting to [rec]. */
    fun session(imp: FscSppCentralApiImp, rec: Recorder, vararg types: Type, setup: (BluetoothDeviceWrapper) -> Unit = {}): BluetoothDeviceWrapper {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
        val w = BluetoothDeviceWrapper(ADDRESS, device, app, imp)
        // Callbacks and the setup hook are in place before any request is queued, so a test's
        // firmware bytes are ready when its OTA request runs.
        w.mFscSppCentralCallbacks = rec
        setup(w)
        types.forEach { w.getRequestQueue().add(Request(it)) }
        // pollRequest sets the queue of requests going.
        w.pollRequest()
        // Returns once the shadow socket reports connected, meaning the CONNECT request has run.
        waitFor { w.mBluetoothSocket?.isConnected == true }
        return w
    }

    fun waitFor(idle: Boolean = true, cond: () -> Boolean) {
        // A 10 s deadline, enforced by the assert below so that a stuck condition fails the test
        // instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // With idle = false, work posted to the main looper does not run, for steps that must
            // happen before that work, such as before OtaService is bound.
            if (idle) shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // One last idle delivers anything posted just as the condition became true.
        if (idle) shadowOf(Looper.getMainLooper()).idle()
    }

    fun send(w: BluetoothDeviceWrapper, bytes: ByteArray) {
        // The feeder is the other end of the session's input stream: whatever is written here is
        // what the session reads, and flush pushes it through at once.
        shadowOf(w.mBluetoothSocket).inputStreamFeeder.apply { write(bytes); flush() }
    }

    /** Reads exactly n bytes the app wrote. */
    fun read(w: BluetoothDeviceWrapper, n: Int): ByteArray {
        val sink = shadowOf(w.mBluetoothSocket).outputStreamSink
        val out = ByteArray(n)
        var got = 0
        // Bytes may arrive in pieces: for n = 9 with 4 available and then 5, this takes two reads.
        while (got < n) {
            waitFor { sink.available() > 0 }
            // Each read asks for no more than is available, so read never blocks. Every wait also
            // runs the main looper.
            got += sink.read(out, got, minOf(n - got, sink.available()))
        }
        return out
    }
}
