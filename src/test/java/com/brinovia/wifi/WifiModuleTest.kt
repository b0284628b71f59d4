/*
 * Exercises FscBleCentralApiImp against a Robolectric-shadowed GATT peripheral, and the Netty
 * client and server on loopback. linkedCentral builds a service with a notify and a write
 * characteristic and lets the shadow GATT expose it on connection. It also wires a central whose
 * callbacks put one string each into events. Tests then play the module through notifyText, which
 * sets the notify characteristic's value and calls gattCallback.onCharacteristicChanged. next()
 * takes events in arrival order, so each assertion consumes exactly one event, and a missing one
 * comes back as null.
 */
package com.brinovia.wifi

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.os.Looper
import android.os.Parcel
import com.brinovia.wifi.bean.BluetoothDeviceWrapper
import com.brinovia.wifi.ble.FscBleCentralApiImp
import com.brinovia.wifi.ble.FscNetworkCentralCallbacks
import com.brinovia.wifi.tcp.ClientConnectAction
import com.brinovia.wifi.tcp.FscClientApiImp
import com.brinovia.wifi.tcp.FscServerApiImp
import com.brinovia.wifi.tcp.ServerConnectAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shared.core.ble.callback.BleCentralEvents
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The Wi-Fi module's BLE central and its Netty text link. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WifiModuleTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * This adapter comes from the shadowed BluetoothManager and hands out remote devices by MAC.
     */
    private val adapter = app.getSystemService(BluetoothManager::class.java).adapter
    /**
     * A LinkedBlockingQueue lets Netty's event-loop threads put events while the test thread waits
     * in poll.
     */
    private val events = LinkedBlockingQueue<String>()
    /**
     * Each test instance has one notify characteristic. linkedCentral adds it to the service, and
     * notifyText sets its value.
     */
    private val notify = BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)

    /**
     * Expands a 16-bit short form into the Bluetooth base UUID, so fff1 becomes
     * 0000fff1-0000-1000-8000-00805f9b34fb.
     */
    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

    /**
     * Each callback records one string, so the tests can check events in the order they came.
     */
    private val centralEvents = object : BleCentralEvents {
        // The found event joins name, locationName and beacon major with spaces, so an empty name
        // gives two spaces in a row.
        override fun blePeripheralFound(device: BluetoothDeviceWrapper, rssi: Int, scanRecord: ByteArray) =
            events.put("found ${device.name} ${device.locationName} ${device.beacon.major}")
        override fun blePeripheralConnected(gatt: BluetoothGatt, device: BluetoothDevice) = events.put("connected")
        override fun ipReceived(ip: String) = events.put("ip $ip")
        override fun versionReceived(version: String) = events.put("version $version")
        override fun packetReceived(device: BluetoothDevice, text: String, hex: String, data: ByteArray) = events.put("in $text")
        override fun packetSent(device: BluetoothDevice, text: String, hex: String, data: ByteArray) = events.put("out $text")
    }

    /** A module at mac with the fff0 service (or the one [uuid16] names), linked to a new central. */
    private fun linkedCentral(mac: String, uuid16: String = "fff0"): FscBleCentralApiImp {
        // Granted before connecting, since connectGatt on recent API levels needs
        // BLUETOOTH_CONNECT.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val service = BluetoothGattService(uuid(uuid16), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        notify.addDescriptor(BluetoothGattDescriptor(uuid("2901"), 0)) // its user description
        // This is the client characteristic configuration descriptor, the one a central writes to
        // turn notifications on.
        notify.addDescriptor(BluetoothGattDescriptor(uuid("2902"), 0))
        service.addCharacteristic(notify)
        // The write characteristic completes the write and notify pair on the service.
        service.addCharacteristic(BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        val remote = adapter.getRemoteDevice(mac)
        // The interceptor runs when the central connects. It makes the service discoverable and
        // allows notifications on that GATT.
        shadowOf(remote).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).allowCharacteristicNotification(notify)
        }
        return FscBleCentralApiImp().apply {
            bleCallbacks = centralEvents
            // The check accepts only the exact bytes AUTH-OK. Anything else fails the handshake.
            encryptApi = shared.core.encrypt.api.EncryptApi { String(it) == "AUTH-OK" }
            // Every test expects out hello as its first event.
            initPayload = "hello".toByteArray()
            device = remote
            // The central's own gattCallback is passed, so events from the shadow GATT reach it.
            gatt = remote.connectGatt(app, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            // Reports the connection to gattCallback. After this the tests see the init payload go
            // out.
            shadowOf(gatt).notifyConnection(mac)
        }
    }

    /**
     * The value is set before onCharacteristicChanged is called, because this callback form reads
     * the value from the characteristic.
     */
    private fun FscBleCentralApiImp.notifyText(text: String) {
        notify.value = text.toByteArray()
        gattCallback.onCharacteristicChanged(gatt, notify)
    }

    /**
     * Returns null if no event comes within 10 s, which fails the assertEquals that uses it.
     */
    private fun next() = events.poll(10, TimeUnit.SECONDS)

    // Scan result, handshake, AT engine, network setup, module replies
    @Test
    fun handshakeAndNetworkSetup() {
        val central = linkedCentral("00:11:22:33:44:88")
        assertEquals("out hello", next())
        // Passing the check makes the central ask for the AT engine.
        central.notifyText("AUTH-OK")
        assertEquals("out \$OpenFscAtEngine\$", next())
        // The connected event comes only after the engine reports it is open.
        central.notifyText("\$OK,Opened\$")
        assertEquals("connected", next())

        var ip: String? = null
        // The callbacks are set after the link is up, and ip stays null until one of them runs.
        central.networkCallbacks = object : FscNetworkCentralCallbacks {
            override fun success(address: String) { ip = address }
            override fun failure() { ip = "failure" }
        }
        // The task is posted to the main handler, so the paused looper must be idled for it to
        // run.
        central.mainHandler.post(central.ipRequestTask)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("out AT+LIP\r\n", next())
        // This first answer must reach neither callback, so ip stays null.
        central.notifyText("+LIP=0.0.0.0\r\n")
        assertNull(ip)
        central.notifyText("+LIP=192.168.1.20\r\n")
        assertEquals("192.168.1.20", ip)
        // The version line gives a version event first, then the raw incoming packet.
        central.notifyText("+VER=2.0.1\r\n")
        assertEquals("version 2.0.1", next())
        assertEquals("in +VER=2.0.1\r\n", next())

        // a scan record with a name and an iBeacon
        val record = byteArrayOf(5, 0x09, 'F'.code.toByte(), 's'.code.toByte(), 'c'.code.toByte(), '1'.code.toByte(),
            26, 0xFF.toByte(), 0x4C, 0, 2, 0x15) + ByteArray(16) + byteArrayOf(0, 3, 0, 4, -59, 0)
        // The expected event has an empty name, Fsc1 as locationName and beacon major 3.
        central.leScanCallback.onLeScan(central.device, -40, record)
        assertEquals("found  Fsc1 3", next())
        val parcel = Parcel.obtain()
        // The wrapper is built without a scan record and written to the parcel with rssi -40.
        BluetoothDeviceWrapper(central.device, -40).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = BluetoothDeviceWrapper.CREATOR.createFromParcel(parcel)
        // The copy equals a wrapper built with rssi -70, so equality is expected to hold
        // regardless of that rssi.
        assertEquals(BluetoothDeviceWrapper(central.device, -70), copy)
        assertNull(copy.beacon)
    }

    // A module failing the handshake check is dropped and its GATT released
    @Test
    fun failedHandshakeReleasesTheLink() {
        val central = linkedCentral("00:11:22:33:44:99")
        // The GATT is kept in a local first, because a failed check is expected to clear the
        // central's references.
        val gatt = central.gatt
        assertEquals("out hello", next())
        // A failed check must close the GATT and set device to null.
        central.notifyText("AUTH-BAD")
        assertTrue(shadowOf(gatt).isClosed)
        assertNull(central.device)
    }

    // Notifications are enabled through the client configuration descriptor alone; after a link
    // lost with status 22 the central connects again and shakes hands anew
    @Test
    fun reconnectShakesHandsAgain() {
        val central = linkedCentral("00:11:22:33:44:66")
        assertEquals("out hello", next())
        // The user description descriptor stays unwritten, because notifications are enabled
        // through 2902 alone.
        assertNull(notify.getDescriptor(uuid("2901")).value)
        central.notifyText("AUTH-OK")
        assertEquals("out \$OpenFscAtEngine\$", next())
        central.notifyText("\$OK,Opened\$")
        assertEquals("connected", next())

        // A disconnect with status 22 is fed straight to the callback.
        central.gattCallback.onConnectionStateChange(central.gatt, 22, BluetoothProfile.STATE_DISCONNECTED)
        // Connection is reported again on the same GATT, and the handshake repeats from the init
        // payload.
        shadowOf(central.gatt).notifyConnection("00:11:22:33:44:66")
        assertEquals("out hello", next())
        central.notifyText("AUTH-OK")
        assertEquals("out \$OpenFscAtEngine\$", next())
    }

    // A module with neither the fff0 service nor another write and notify pair is let go
    @Test
    fun moduleWithoutItsServiceIsLetGo() {
        // The same characteristics sit under a different service UUID. The central is expected to
        // close the GATT and drop the device.
        val central = linkedCentral("00:11:22:33:44:77", "180a") // device information only
        assertTrue(shadowOf(central.gatt).isClosed)
        assertNull(central.device)
    }

    // The Netty client and server exchange text on loopback
    @Test
    fun nettyTextLink() {
        // The handler runs for each text the server receives and answers on that client's channel.
        val server = FscServerApiImp { client, text ->
            events.put("server got $text")
            client.writeAndFlush("+VER=1.0")
        }
        // Port 0 makes the OS pick a free port. The socket is closed at once so the server can
        // bind that port.
        val port = ServerSocket(0).use { it.localPort }
        // The action runs on its own thread, which the test joins after closing the server
        // channel.
        val serverThread = thread { ServerConnectAction(server, port)() }
        val client = FscClientApiImp { events.put("client got $it") }
        // One 10 s deadline is shared by both waits below.
        val deadline = System.currentTimeMillis() + 10_000
        // Waits until the server has bound and exposes its channel.
        while (server.channel == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        ClientConnectAction(client, "127.0.0.1", port)()
        while (!client.connected && System.currentTimeMillis() < deadline) Thread.sleep(10)
        client.channel!!.writeAndFlush("AT+VER")
        // The server must see the request before the client sees the reply.
        assertEquals("server got AT+VER", next())
        assertEquals("client got +VER=1.0", next())

        client.channel!!.close().sync()
        // Waits up to 10 s for the client channel's event loop group to terminate after the close.
        assertTrue(client.channel!!.eventLoop().parent().terminationFuture().await(10, TimeUnit.SECONDS))
        server.channel!!.close().sync()
        // The join is bounded at 10 s.
        serverThread.join(10_000)
        // error holds anything the server action recorded. It must be null.
        assertNull(server.error)
    }
}
