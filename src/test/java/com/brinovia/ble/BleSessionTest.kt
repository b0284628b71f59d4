/*
 * Drives the BLE session wrapper against a fake module built from Robolectric's Bluetooth shadows.
 * module() builds the GATT service and installs a connection interceptor. That interceptor
 * captures the app's callback and puts a relay in front of it, so MTU answers can be capped and
 * every write the app makes lands in writes and onWrite. send() plays a notification from the
 * module by calling the app's onCharacteristicChanged directly. Reports come back through
 * callbacks into the ota and progress queues as short strings. The tests poll these queues, with
 * timeouts where the report may come later.
 */
package com.brinovia.ble

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.os.Looper
import com.brinovia.ble.bean.BluetoothDeviceWrapper
import com.brinovia.ble.bean.InternalOtaListener
import com.brinovia.ble.bean.SendFileCoroutine
import com.brinovia.ble.controler.FscBleCentralApiImp
import com.brinovia.ota.utils.XmodemUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.core.ble.callback.BleCentralCallbacks
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The BLE SDK session through Robolectric's Bluetooth shadows; the test plays the module
 * (service fff0: notify fff1, write fff2, credits fff3) and the app code that would start an update.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleSessionTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java).adapter
    /**
     * Each firmware-update report is stored as "<whole percent> <status>", in the order it
     * arrives.
     */
    private val ota = LinkedBlockingQueue<String>()
    /**
     * Each send-progress report is stored as "<percent> <size of that packet>".
     */
    private val progress = LinkedBlockingQueue<String>()
    /**
     * Every value the app wrote to a characteristic, copied at the moment of writing.
     */
    private val writes = LinkedBlockingQueue<ByteArray>()
    /**
     * notify carries data from the module to the app, and module() gives it the 2902 descriptor.
     */
    private val notify = BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    /**
     * credits joins the service only when flowControl is set; each value sent on it grants that
     * many packets.
     */
    private val credits = BluetoothGattCharacteristic(uuid("fff3"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    /**
     * gatt and appSide are set when the app connects, so send() may only be used after connect.
     */
    private lateinit var gatt: BluetoothGatt
    private lateinit var appSide: BluetoothGattCallback
    /**
     * Set only by the firmware-update tests; callbacks forwards every received packet to it, which
     * is how the module's replies reach the update logic.
     */
    private var otaListener: InternalOtaListener? = null
    /**
     * Runs on every app write, after the write is queued; xmodemReceiver replaces it.
     */
    private var onWrite: (ByteArray) -> Unit = {}

    /**
     * Expands a 16-bit id into the Bluetooth base UUID; for example, "fff0" becomes
     * 0000fff0-0000-1000-8000-00805f9b34fb.
     */
    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

    private val callbacks = object : BleCentralCallbacks {
        override fun packetReceived(address: String?, strValue: String, hexString: String?, data: ByteArray?) {
            // Without a listener, received packets are dropped here.
            otaListener?.packetReceived(address, strValue, hexString, data)
        }
        // toInt cuts off the fraction, so 50.9% is stored as "50".
        override fun otaProgressUpdate(address: String, percentage: Float, status: Int) = ota.put("${percentage.toInt()} $status")
        override fun sendPacketProgress(address: String, percentage: Int, sendByte: ByteArray) = progress.put("$percentage ${sendByte.size}")
    }

    @Before
    fun setUp() {
        // Granted before any test connects, so the Bluetooth permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    }

    /** A module at mac granting at most mtu, metering writes with credits when flowControl. */
    private fun module(mac: String, mtu: Int, flowControl: Boolean): BluetoothDevice {
        val service = BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        // 2902 is the client configuration descriptor that is written to turn notifications on.
        notify.addDescriptor(BluetoothGattDescriptor(uuid("2902"), 0))
        service.addCharacteristic(notify)
        service.addCharacteristic(BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        if (flowControl) service.addCharacteristic(credits)
        // The interceptor set below runs when the app connects to this device.
        val remote = adapter.getRemoteDevice(mac)
        shadowOf(remote).setGattConnectionInterceptor { g ->
            gatt = g
            val shadow = shadowOf(g)
            // The app's own callback is saved before the relay replaces it, so every event still
            // reaches the app, but only through the relay.
            appSide = shadow.gattCallback
            shadow.addDiscoverableService(service)
            shadow.allowCharacteristicNotification(notify)
            shadow.setGattCallback(object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = appSide.onConnectionStateChange(g, status, state)
                // The app gets at most mtu, whatever it asked for: a request for 517 on a 103
                // module answers 103, so packets carry 100 bytes.
                override fun onMtuChanged(g: BluetoothGatt, asked: Int, status: Int) = appSide.onMtuChanged(g, minOf(asked, mtu), status)
                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = appSide.onServicesDiscovered(g, status)
                override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
                    // The value is copied before the app's callback runs, in case the app sets the
                    // characteristic's value again for its next packet.
                    val bytes = ch.value.copyOf()
                    appSide.onCharacteristicWrite(g, ch, status)
                    // The write reaches writes before onWrite runs, so any reply that onWrite
                    // sends comes after the recorded write.
                    writes.put(bytes)
                    onWrite(bytes)
                }
            })
            // The connection is reported last, so the app sees the services and the relay already
            // in place.
            shadow.notifyConnection(mac)
        }
        return remote
    }

    private fun send(ch: BluetoothGattCharacteristic, bytes: ByteArray) {
        ch.value = bytes
        // The app's callback runs right here on the test thread, just as if a notification had
        // arrived.
        appSide.onCharacteristicChanged(gatt, ch)
    }

    /** The module's XMODEM side: ACK each whole block (and the EOT), keeping the data. */
    private fun xmodemReceiver(into: ByteArrayOutputStream) {
        // Writes collect in block until they make one XMODEM-1K block of 1029 bytes: a 3-byte
        // header, 1024 bytes of data and a 2-byte CRC.
        val block = ByteArrayOutputStream()
        onWrite = { bytes ->
            block.write(bytes)
            if (block.size() == 1029 || block.toByteArray().contentEquals(byteArrayOf(4))) {
                // Only the 1024 data bytes are kept, skipping the header and the CRC.
                if (block.size() == 1029) into.write(block.toByteArray(), 3, 1024)
                block.reset()
                // 6 is the ACK, sent back through the notify characteristic.
                send(notify, byteArrayOf(6))
            }
        }
    }

    // A file goes out in packets of the granted MTU less 3, with progress, and waits for the
    // module's credits
    @Test
    fun fileGoesOutInNegotiatedPacketsUnderCredits() {
        val api = FscBleCentralApiImp()
        val wrapper = BluetoothDeviceWrapper(api, app, module("00:11:22:33:44:A1", 103, flowControl = true), callbacks)
        wrapper.connect()
        // Idling the main looper lets the posted connection work finish before connectedDevices is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(wrapper, api.connectedDevices["00:11:22:33:44:A1"])
        // Two credits up front, so two packets may go before the sender has to wait.
        send(credits, byteArrayOf(2))
        // The 250 bytes go out in packets of 103 − 3 = 100 bytes: 100, 100 and 50, which is 40%,
        // 80% and 100%.
        runBlocking { SendFileCoroutine(250, wrapper).run() }
        assertEquals("40 100", progress.poll(10, TimeUnit.SECONDS))
        assertEquals("80 100", progress.poll(10, TimeUnit.SECONDS))
        // No third report within 300 ms, because both credits are used up.
        assertNull(progress.poll(300, TimeUnit.MILLISECONDS))
        // One more credit lets out the last 50 bytes, reaching 100%.
        send(credits, byteArrayOf(1))
        assertEquals("100 50", progress.poll(10, TimeUnit.SECONDS))
        val sent = ByteArrayOutputStream()
        repeat(3) { sent.write(writes.poll(10, TimeUnit.SECONDS)!!) }
        // Joined in order, the three writes must give bytes 0 to 249; toByte wraps values past
        // 127.
        assertArrayEquals(ByteArray(250) { it.toByte() }, sent.toByteArray())
    }

    // The module's version reply passes the checks, the firmware asks for a reconnect; 3.5 s
    // later the firmware goes over XMODEM-1K to the end
    @Test
    fun otaReconnectsThenSendsTheFirmwareByXmodem() {
        val wrapper = BluetoothDeviceWrapper(FscBleCentralApiImp(), app, module("00:11:22:33:44:A2", 185, flowControl = false), callbacks)
        wrapper.connect()
        // 1500 bytes make one full 1024-byte block plus a second, padded one. Setting byte 4 to 1
        // makes the file ask for the reconnect, as in the SPP reconnect test.
        val firmware = ByteArray(1500) { (it * 7).toByte() }.also { it[4] = 1 }
        wrapper.mDfuFile = firmware
        // This listener accepts the reply sent next; the last test shows that a reply differing
        // only in its last digit fails the model check.
        otaListener = InternalOtaListener(930, wrapper, 200)
        send(notify, "VER020100010930".toByteArray())
        // The 3.5 s reconnect wait fits inside this 10 s poll.
        assertEquals("0 ${XmodemUtils.OTA_STATUS_BEGIN}", ota.poll(10, TimeUnit.SECONDS))

        val received = ByteArrayOutputStream()
        xmodemReceiver(received)
        // "C" is the XMODEM receiver's request to start in CRC mode.
        send(notify, "C".toByteArray())
        // The first of the two blocks is acknowledged, so progress is 50%.
        assertEquals("50 ${XmodemUtils.OTA_STATUS_PROCESSING}", ota.poll(10, TimeUnit.SECONDS))
        // FINISH is reported twice at 100%, and both reports are expected.
        assertEquals("100 ${XmodemUtils.OTA_STATUS_FINISH}", ota.poll(10, TimeUnit.SECONDS))
        assertEquals("100 ${XmodemUtils.OTA_STATUS_FINISH}", ota.poll(10, TimeUnit.SECONDS))
        // The oldest recorded write is a full packet of 185 − 3 = 182 bytes, so each 1029-byte
        // block takes several writes.
        assertEquals(182, writes.poll()!!.size)
        // The padded last block is stored whole, so only the first 1500 bytes are compared.
        assertArrayEquals(firmware, received.toByteArray().copyOf(1500))
    }

    // A module of another model gets no update; a link dropped mid-block fails the update and
    // stops the sender, which sends nothing more when credits come late
    @Test
    fun wrongModelAndDroppedLink() {
        val api = FscBleCentralApiImp()
        val wrapper = BluetoothDeviceWrapper(api, app, module("00:11:22:33:44:A3", 185, flowControl = true), callbacks)
        wrapper.connect()
        otaListener = InternalOtaListener(930, wrapper, 200)
        wrapper.mDfuFile = ByteArray(1500)
        // This reply differs from the accepted one only in its last digit.
        send(notify, "VER020100010931".toByteArray())
        // poll() without a wait works here because the failure is reported during send, on this
        // thread. The same failure also clears mDfuFile.
        assertEquals("0 ${XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED}", ota.poll())
        assertNull(wrapper.mDfuFile)

        // The failed check cleared the file, so a new one is set before the accepted reply.
        wrapper.mDfuFile = ByteArray(1500)
        send(notify, "VER020100010930".toByteArray())
        assertEquals("0 ${XmodemUtils.OTA_STATUS_BEGIN}", ota.poll())
        // One credit allows exactly one packet before the sender waits again.
        send(credits, byteArrayOf(1))
        send(notify, "C".toByteArray())
        // One packet of the first block, 185 − 3 = 182 bytes.
        assertEquals(182, writes.poll(10, TimeUnit.SECONDS)!!.size)
        Thread.sleep(200) // the sender reaches its wait for credits
        // The link drops while the sender is waiting for credits.
        shadowOf(gatt).notifyDisconnection("00:11:22:33:44:A3")
        // The failure at 0% is also reported at once, without a wait.
        assertEquals("0 ${XmodemUtils.OTA_STATUS_FAILED}", ota.poll())
        shadowOf(Looper.getMainLooper()).idle()
        // Once the main looper has run, the session is gone from connectedDevices.
        assertTrue(api.connectedDevices.isEmpty())
        send(credits, byteArrayOf(5))
        // The late credits wake nothing: no write arrives within 300 ms.
        assertNull(writes.poll(300, TimeUnit.MILLISECONDS))
    }
}
