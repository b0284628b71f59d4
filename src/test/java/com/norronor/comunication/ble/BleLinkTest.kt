/*
 * Tests the BLE paths of CommunicationService, BluetoothOperator and BLENotifyService through
 * Robolectric's Bluetooth shadows. playPeripheral builds a GATT service with write and notify
 * characteristics on a remote device and intercepts the app's GATT connection to capture the
 * BluetoothGatt. It wraps the app's callback so that each characteristic write is passed to
 * DeviceServer.feed, and the replies come back as 20-byte notifications. Each test sets the device
 * config or the bonded devices, then drives connection state with notifyConnection and
 * notifyDisconnection. It checks the listener events and the write sizes that are collected in the
 * shared lists.
 */
package com.norronor.comunication.ble

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import com.motuofans.device.DeviceServer
import com.norronor.common.DeviceConfig
import com.norronor.comunication.ble.notify.BLENotifyService
import com.norronor.comunication.callback.BleConnectListener
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.service.MapService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * The BLE links through Robolectric's Bluetooth shadows; the test plays the
 * peripheral with MapService's UUIDs and hands what the app writes to the device stand-in's engine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleLinkTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java).adapter
    private val device = DeviceServer()
    /**
     * Each entry holds a listener callback as "up", "fail" or "down" plus the device name, in the
     * order the callbacks arrived.
     */
    private val events = mutableListOf<String>()
    /**
     * Each entry holds the byte count of one characteristic write, so the list shows how a frame
     * was split.
     */
    private val writes = mutableListOf<Int>()
    /**
     * The interceptor assigns this on every new GATT connection, so it always refers to the latest
     * link.
     */
    private lateinit var gatt: BluetoothGatt

    @Before
    fun setUp() {
        MapService.INSTANCE.init(app, "key")
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
    }

    /** A peripheral at mac serving serviceUuid; connected at once when connectNow. */
    private fun peripheral(mac: String, serviceUuid: String = "FEE0", connectNow: Boolean = false) =
        playPeripheral(adapter, mac, device, serviceUuid, connectNow, { writes += it }) { gatt = it }

    private val listener = object : BleConnectListener {
        override fun onConnectSuccess(deviceName: String) { events += "up $deviceName" }
        override fun onConnectFail(deviceName: String) { events += "fail $deviceName" }
        override fun onDisConnected(deviceName: String) { events += "down $deviceName" }
    }

    // CommunicationService over GATT: the frame goes out in MTU-3 pieces, the reply comes
    // back in notifications; a dropped link is noticed and released
    @Test
    fun commandOverBle() {
        // The BLE config's ssid holds the peripheral's MAC address, which is the address the
        // service connects to.
        DeviceConfig.BleConfigBuilder().setSsid("00:11:22:33:44:55").build()
        peripheral("00:11:22:33:44:55")
        val service = Robolectric.buildService(CommunicationService::class.java).create().get()
        service.connectToBle("dev-2", listener)
        // The service reports "up" only after the shadow announces the connection.
        shadowOf(gatt).notifyConnection("00:11:22:33:44:55")
        assertEquals(listOf("up dev-2"), events)

        val reply = ByteArray(256)
        service.setRet_buffer(reply)
        val payload = ByteArray(200) { it.toByte() }
        // The call returns 201, which is the command byte plus the 200 payload bytes that the
        // device echoes into the reply buffer.
        assertEquals(201, service.Trans_Ins(0x1C, payload, 200))
        // The frame on the air is 209 bytes, so it goes out as a 182-byte piece and the 27-byte
        // rest.
        assertEquals(listOf(182, 27), writes)
        // The reply buffer holds the command byte at index 0, followed by the echoed payload.
        assertArrayEquals(payload, reply.copyOfRange(1, 201))

        shadowOf(gatt).notifyDisconnection("00:11:22:33:44:55")
        assertEquals("down dev-2", events.last())
        // Once the link is down, a command fails with -1 instead of waiting for a reply.
        assertEquals(-1, service.Trans_Ins(0x1C, payload, 1))
        service.releaseBle()
        // Releasing the link also clears the BLE config from DeviceConfig.
        assertNull(DeviceConfig.getInstance().bleConfig)
        service.onDestroy()
    }

    // Connecting again closes the GATT link before it; the new one uses the same config
    @Test
    fun connectingAgainClosesTheLinkBefore() {
        DeviceConfig.BleConfigBuilder().setSsid("00:11:22:33:44:55").build()
        peripheral("00:11:22:33:44:55")
        val service = Robolectric.buildService(CommunicationService::class.java).create().get()
        service.connectToBle("dev-2", listener)
        // The old GATT is kept here because the second connect overwrites gatt through the
        // interceptor.
        val old = gatt
        service.connectToBle("dev-2", listener)
        assertTrue(shadowOf(old).isClosed)
        shadowOf(gatt).notifyConnection("00:11:22:33:44:55")
        // The closed GATT produces no callback, so only the new link's single "up" is recorded.
        assertEquals(listOf("up dev-2"), events)
        service.onDestroy()
    }

    // A peripheral without the configured service fails the connect
    @Test
    fun wrongPeripheralFails() {
        DeviceConfig.BleConfigBuilder().setSsid("00:11:22:33:44:66").build()
        // This peripheral serves 180A instead of FEE0, so service discovery does not find the
        // service the app expects.
        peripheral("00:11:22:33:44:66", serviceUuid = "180A")
        // BluetoothOperator starts connecting when it is constructed, so the test can announce the
        // connection right after.
        val operator = BluetoothOperator(app, "dev-3", listOf(listener))
        shadowOf(gatt).notifyConnection("00:11:22:33:44:66")
        assertEquals(listOf("fail dev-3"), events)
        // With the connect failed, a write is refused and returns false.
        assertFalse(operator.writeNoRsp(byteArrayOf(1)))
    }

    // BLENotifyService connects to the bonded device by name, forwards a notification
    // in 17-byte writes under its own foreground notification, and drops it when the link ends
    @Test
    fun notificationToBondedDevice() {
        // connectNow reports the connection as soon as the app opens its GATT, without a separate
        // notifyConnection call.
        val remote = peripheral("00:11:22:33:44:77", connectNow = true)
        shadowOf(remote).setName("SmartBT-9")
        shadowOf(remote).setType(BluetoothDevice.DEVICE_TYPE_LE)
        // The service looks among the bonded devices, so the peripheral must be named, typed as LE
        // and listed as bonded.
        shadowOf(adapter).setBondedDevices(setOf(remote))
        val service = Robolectric.buildService(BLENotifyService::class.java).create().get() // bound only
        service.ConnectToDevice()
        assertEquals(BLENotifyService.CONNECTED, service.bleConnectStatus)
        // While connected, the service runs in the foreground under notification id 2, and tapping
        // the notification opens SplashActivity.
        assertEquals(2, shadowOf(service).lastForegroundNotificationId)
        val tap = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals("com.norronor.app.ui.SplashActivity", tap.component!!.className)

        val text = ByteArray(30) { 'a'.code.toByte() }
        service.Trans_Ins(0xA5, text, 30)
        // 30 payload bytes plus 9 framing bytes make 39, sent in pieces of 17, 17 and 5.
        assertEquals(listOf(17, 17, 5), writes)
        // take(0) returns the frame the device has already parsed without waiting, since the
        // writes ran synchronously.
        val frame = device.take(0)!!
        assertEquals(0xA5, frame.cmd)
        assertArrayEquals(text, frame.payload)

        shadowOf(gatt).notifyDisconnection("00:11:22:33:44:77")
        // Disconnection puts the service back to IDLE and ends its foreground state.
        assertEquals(BLENotifyService.IDLE, service.bleConnectStatus)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}

/**
 * Plays the peripheral at [mac] through Robolectric's shadows, with MapService's service (FEE0,
 * unless [serviceUuid]), notify (FEE1) and write (FEE2) characteristics: each write goes to
 * [device]'s engine (its size to [onWrite]) and the replies come back as notifications; [onGatt]
 * gets the app's GATT; connected at once when [connectNow].
 */
fun playPeripheral(adapter: BluetoothAdapter, mac: String, device: DeviceServer, serviceUuid: String = "FEE0",
                   connectNow: Boolean = false, onWrite: (Int) -> Unit = {}, notifyUuid: String = "FEE1", writeUuid: String = "FEE2",
                   onGatt: (BluetoothGatt) -> Unit): BluetoothDevice {
    // A 16-bit short id is placed into the Bluetooth base UUID; for example "FEE0" becomes
    // 0000FEE0-0000-1000-8000-00805f9b34fb.
    fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
    val service = BluetoothGattService(uuid(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    val write = BluetoothGattCharacteristic(uuid(writeUuid), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0)
    val notify = BluetoothGattCharacteristic(uuid(notifyUuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    // 2902 is the Client Characteristic Configuration descriptor, which a client writes to turn on
    // notifications for a characteristic.
    notify.addDescriptor(BluetoothGattDescriptor(uuid("2902"), 0))
    service.addCharacteristic(write)
    service.addCharacteristic(notify)
    val remote = adapter.getRemoteDevice(mac)
    // The interceptor runs each time the app opens a GATT connection to this device and receives
    // the new BluetoothGatt.
    shadowOf(remote).setGattConnectionInterceptor { g ->
        onGatt(g)
        val shadow = shadowOf(g)
        // The app's callback is saved before it is replaced, because the wrapper forwards every
        // event to it.
        val appSide = shadow.gattCallback
        // The service and notify permission are added before the app runs discovery, so discovery
        // can find them.
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = appSide.onConnectionStateChange(g, status, state)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = appSide.onMtuChanged(g, mtu, status)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = appSide.onServicesDiscovered(g, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
                // Every write, including each piece of a split frame, reports its size through
                // onWrite.
                onWrite(ch.value.size)
                val replies = ByteArrayOutputStream()
                // The device parses the written bytes and writes any reply frames into replies.
                device.feed(ch.value, ch.value.size, replies)
                // the device notifies in 20-byte pieces
                replies.toByteArray().toList().chunked(20).forEach {
                    // The value is set before each callback because the app reads the notification
                    // from the characteristic it is given.
                    notify.value = it.toByteArray()
                    appSide.onCharacteristicChanged(g, notify)
                }
            }
        })
        // With connectNow, the connection is announced from inside the interceptor, so no separate
        // notifyConnection call is needed.
        if (connectNow) shadow.notifyConnection(mac)
    }
    return remote
}
