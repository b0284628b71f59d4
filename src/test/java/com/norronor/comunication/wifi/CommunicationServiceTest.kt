/*
 * Tests CommunicationService's Wi-Fi TCP link against a DeviceServer that listens on a local port.
 * setUp publishes the host and port through system properties, installs a Wi-Fi DeviceConfig,
 * takes a Network from joinDeviceWifi, and creates and starts the service with app and activity
 * names. tearDown destroys the service unless a test already did, stops the device and clears the
 * properties. link() brings up a connection by granting the network through the shadow
 * ConnectivityManager's callback. Listener callbacks arrive on the service's threads, so they are
 * collected in a blocking queue that the tests poll with timeouts.
 */
package com.norronor.comunication.wifi

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import app.wifi.tcp.WifiTcpClient
import com.motuofans.device.DeviceServer
import com.norronor.common.DeviceConfig
import com.norronor.common.ParamSettings
import com.norronor.comunication.callback.NetworkConnectListener
import com.norronor.comunication.callback.TransparentDataPool
import com.norronor.library_amap.joinDeviceWifi
import com.norronor.library_amap.service.MapService
import org.junit.After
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
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** CommunicationService over Wi-Fi TCP against the device stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunicationServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val device = DeviceServer()
    /**
     * The queue is blocking so that tests can wait, with a timeout, for callbacks made on the
     * service's threads.
     */
    private val events = LinkedBlockingQueue<String>()
    private val listener = object : NetworkConnectListener {
        override fun onConnectSuccess(deviceName: String) = events.put("up $deviceName")
        override fun onDisConnected(deviceName: String) = events.put("down $deviceName")
        override fun onConnectFail(deviceName: String) = events.put("fail $deviceName")
    }
    /**
     * This network is handed to onAvailable, and the service's socket is expected to be bound to
     * it.
     */
    private lateinit var network: Network
    private lateinit var service: CommunicationService

    @Before
    fun setUp() {
        System.setProperty("device.host", "127.0.0.1")
        // Port 0 lets the device pick a free port, which is then published for the service to
        // connect to.
        System.setProperty("device.port", device.start(0).toString())
        MapService.INSTANCE.init(app, "key")
        // The Wi-Fi config has to be in DeviceConfig before connectToWifi reads it.
        config("02:00:00:00:00:01")
        network = joinDeviceWifi(app).second
        service = Robolectric.buildService(CommunicationService::class.java, Intent()
            .putExtra("AppName", "Moto").putExtra("ActivityName", "com.norronor.app.ui.SplashActivity"))
            .create().startCommand(0, 1).get()
    }

    @After
    fun tearDown() {
        // Some tests destroy the service themselves, so it is destroyed here only if it is still
        // running.
        if (!service.destroyed) service.onDestroy()
        device.stop()
        System.clearProperty("device.host")
        System.clearProperty("device.port")
    }

    private fun connectivity() = app.getSystemService(ConnectivityManager::class.java)

    /**
     * Builds and installs a fresh Wi-Fi config; only the BSSID changes, so tests can call it again
     * to switch to a malformed or a valid BSSID.
     */
    private fun config(bssid: String) = DeviceConfig.WifiConfigBuilder().setDeviceCode("D1").setSsid("SmartVA-01")
        .setPass("12345678").setBssid(bssid).build()

    /** connectToWifi, then the system grants the device's AP: the socket reaches the stand-in. */
    private fun link() {
        service.connectToWifi("dev-1", listener)
        events.clear() // a link before this one reports its release
        val cm = shadowOf(connectivity())
        // The network request may be registered from another thread, so the test polls for up to
        // ten seconds until a callback appears.
        val deadline = System.currentTimeMillis() + 10_000
        while (cm.networkCallbacks.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Exactly one callback must be registered; granting it through onAvailable lets the
        // service open its socket on that network.
        cm.networkCallbacks.single().onAvailable(network)
        assertEquals("up dev-1", events.poll(10, TimeUnit.SECONDS))
        // The socket has to be bound to the device's network, not just opened.
        assertTrue(shadowOf(network).isSocketBound(service.networkOperator.socket))
    }

    // A request that throws (a malformed BSSID) or that the system turns down (the user declines
    // the AP) leaves the client free to ask again
    @Test
    fun failedWifiRequestIsMadeAgain() {
        val cm = connectivity()
        // The BSSID has only five octets, so it is malformed.
        config("02:00:00:00:00")
        service.connectToWifi("dev-1", listener)
        // This request throws on the malformed BSSID, and the test expects it to leave no request
        // behind that would block the next one.
        WifiTcpClient.requestWifiConnection(service.networkOperator)
        config("02:00:00:00:00:01")
        // With a valid BSSID, the request registers exactly one callback.
        WifiTcpClient.requestWifiConnection(service.networkOperator)
        val declined = shadowOf(cm).networkCallbacks.single()
        declined.onUnavailable()
        cm.unregisterNetworkCallback(declined) // the system releases a request it turns down
        // After the declined request is released, a third request registers a new callback, and
        // this one is granted.
        WifiTcpClient.requestWifiConnection(service.networkOperator)
        shadowOf(cm).networkCallbacks.single().onAvailable(network)
        assertEquals("up dev-1", events.poll(10, TimeUnit.SECONDS))
    }

    // Past its retries the watchdog reports the failure on every tick and asks no more
    @Test
    fun watchdogStopsRetryingAtTheLimit() {
        service.connectToWifi("dev-1", listener)
        val tick = service.networkOperator.watchdogTask
        // The timer is cancelled so that the watchdog runs only when the test calls it.
        service.networkOperator.timer.cancel()
        // Six manual ticks go past the retry limit, and the test expects a "fail" event on at
        // least two consecutive ticks.
        repeat(6) { tick.run() }
        assertEquals("fail dev-1", events.poll(1, TimeUnit.SECONDS))
        assertEquals("fail dev-1", events.poll(1, TimeUnit.SECONDS))
    }

    // The device closing its side of the socket takes the link down
    @Test
    fun deviceClosingTheSocketIsNoticed() {
        link()
        // The device closes its side; the service notices this on its reading thread and reports
        // "down".
        device.drop()
        assertEquals("down dev-1", events.poll(10, TimeUnit.SECONDS))
        val deadline = System.currentTimeMillis() + 5_000 // the socket is closed just after the report
        while (service.netConnectionState && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(service.netConnectionState)
    }

    // Before Android 10: the device's AP, saved on the phone (quoted, as the system keeps
    // SSIDs), is the network switched to, and no second one is added
    @Test
    fun legacyPathSwitchesToTheSavedAp() {
        val wifi = app.getSystemService(WifiManager::class.java)
        // The system keeps SSIDs in quotes, so the saved network uses a quoted SSID; addNetwork
        // returns its network id.
        val saved = wifi.addNetwork(WifiConfiguration().apply { SSID = "\"SmartVA-01\"" })
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to P so that the service takes the pre-Android-10 branch; the finally
        // block restores it even if the wait throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            service.connectToWifi("dev-1", listener)
            val deadline = System.currentTimeMillis() + 10_000
            while (shadowOf(wifi).lastEnabledNetwork == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // The enabled network is the saved one, and the count of 1 shows that no second network
        // was added.
        assertEquals(saved, shadowOf(wifi).lastEnabledNetwork.first)
        assertEquals(1, wifi.configuredNetworks.size)
    }

    // A framed command goes out over TCP and the device's reply is read back
    @Test
    fun commandOverWifiAndItsReply() {
        link()
        val reply = ByteArray(16)
        service.setRet_buffer(reply)
        // The call returns 3 for the command byte plus 2 payload bytes, and the reply buffer holds
        // 0x1C, 7, 8.
        assertEquals(3, service.Trans_Ins(0x1C, byteArrayOf(7, 8), 2))
        assertArrayEquals(byteArrayOf(0x1C, 7, 8), reply.copyOf(3))
        assertArrayEquals(byteArrayOf(7, 8), device.take(1000)!!.payload)

        device.displayWidth = 1280
        // The 0xB0 reply is 8 bytes long, with bytes 4 and 5 holding a big-endian value.
        assertEquals(8, service.Trans_Ins(0xB0, byteArrayOf(1), 1))
        // With displayWidth 1280, the value is 640; reply[4] is 2 and reply[5] is 128, and 2 * 256
        // + 128 = 640.
        assertEquals(640, (reply[4].toInt() and 0xFF) * 256 + (reply[5].toInt() and 0xFF))
        // With the last argument false, the call returns 0 instead of a reply length.
        assertEquals(0, service.Trans_Ins(0xA0, byteArrayOf(5), 1, false))
    }

    // Only silence is retried (per-command settings last one command); an error reply
    // ends the command at once
    @Test
    fun timeoutIsRetriedAndErrorReplyIsNot() {
        link()
        // OnlyForThisInstance limits both settings to the next command, after which the service
        // falls back to 20 and 3.
        service.setTimeout(2, CommunicationService.OnlyForThisInstance)
        service.setRetryMax(2, CommunicationService.OnlyForThisInstance)
        assertEquals(-1, service.Trans_Ins(0xA6, byteArrayOf(1), 1)) // the device never answers 0xA6
        assertEquals(CommunicationService.Err_Timeout, service.lastError)
        // Two sends of 0xA6 reach the device before the command gives up with Err_Timeout.
        assertEquals(0xA6, device.take(1000)!!.cmd)
        assertEquals(0xA6, device.take(1000)!!.cmd)
        assertEquals(20, service.timeout)
        assertEquals(3, service.retryCount)

        // The real-time frame's sum is right only for address 6; the device rejects others
        service.setRet_buffer(ByteArray(16)) // without a buffer the reply length stays 0
        // Address 6 is accepted, and the reply length is 2.
        assertEquals(2, service.Trans_Realdata(6, byteArrayOf(9, 9), 1, true))
        assertEquals(-1, service.Trans_Realdata(7, byteArrayOf(9, 9), 1, true))
        // The device's error reply sets lastError to 1 and ends the call at once, with no retry.
        assertEquals(1, service.lastError)
        assertEquals(6, device.take(1000)!!.cmd)
        // Only the accepted frame was recorded, and nothing more arrives within 300 ms.
        assertNull(device.take(300))
    }

    // A notification goes out once with no wait; unsolicited device frames
    // reach the listeners with their own length, a corrupt one is dropped and a split one is joined
    @Test
    fun notificationOutAndDeviceFramesIn() {
        link()
        val heard = LinkedBlockingQueue<String>()
        service.addOnRecvSpecialCmdListener { cmd, len, data -> heard.put("$cmd:$len:${data[0]}") }
        // A notification goes out once and the call returns without waiting for a reply.
        service.Trans_InsNotify(0xA5, byteArrayOf(3, 1, 1, 'a'.code.toByte()), 4)
        assertEquals(0xA5, device.take(1000)!!.cmd)

        // Incrementing the last byte breaks the frame's check, so the receiver must drop it.
        val bad = DeviceServer.frame(0xA0, byteArrayOf(6)).also { it[it.size - 1]++ }
        val good = DeviceServer.frame(0xA0, byteArrayOf(5))
        // The broken frame and the first 6 bytes of the good one arrive together; the sleep makes
        // the rest of the good frame arrive in a separate read.
        device.pushRaw(bad + good.copyOf(6))
        Thread.sleep(100)
        device.pushRaw(good.copyOfRange(6, good.size))
        // 160 is 0xA0, 1 is the payload length and 5 is the first payload byte of the joined good
        // frame.
        assertEquals("160:1:5", heard.poll(5, TimeUnit.SECONDS))
        // Nothing else is heard, which shows that the broken frame was dropped and not delivered.
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS))
    }

    // Bulk frames carry the caller's frame id; the device's acks move frame_handled_id
    @Test
    fun bulkFramesAreAcked() {
        link()
        val data = ByteArray(50) { it.toByte() }
        // Byte 8 of the 32-byte header carries the frame id, here 7.
        val header = ByteArray(32).also { it[8] = 7 }
        assertEquals(0, service.Trans_Ins_Ex(data, header, false))
        val frame = device.take(1000)!!
        // The frame's payload is the header followed by the data, so the data sits at offsets 32
        // to 82.
        assertArrayEquals(data, frame.payload.copyOfRange(32, 82))
        val deadline = System.currentTimeMillis() + 5_000
        // The ack is read on the service's own thread, so the test polls until frame_handled_id
        // reaches 7.
        while (service.frame_handled_id != 7 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(7, service.frame_handled_id)
        service.ResetFrameID()
        assertEquals(0, service.frame_handled_id)

        // a header of any other size is not copied, so the frame id is 0
        service.Trans_Ins_Ex(data, ByteArray(31) { 7 }, false)
        assertEquals(0, device.take(1000)!!.payload[8].toInt())
    }

    // A bulk frame waiting for a reply and a command from another thread
    // take turns; the command's reply is not taken for the bulk frame's
    @Test
    fun bulkWaitAndCommandTakeTurns() {
        link()
        service.setRet_buffer(ByteArray(16))
        val pool = Executors.newFixedThreadPool(2)
        // The bulk call waits for a reply; its 0x1D frame must reach the device before the command
        // is submitted.
        val bulk = pool.submit<Int> { service.Trans_Ins_Ex(ByteArray(4), ByteArray(32), true) }
        assertEquals(0x1D, device.take(1000)!!.cmd)
        val command = pool.submit<Int> { service.Trans_Ins(0x1C, byteArrayOf(7, 8), 2) }
        // The bulk call times out with -1, while the command gets its own 3-byte reply, so the two
        // waits do not take each other's replies.
        assertEquals(-1, bulk.get(10, TimeUnit.SECONDS)) // the device only acks a bulk frame (0xA0)
        assertEquals(3, command.get(10, TimeUnit.SECONDS))
    }

    // Connecting again releases the link before it; the new one comes up on the same
    // Wi-Fi config
    @Test
    fun connectingAgainReplacesTheLink() {
        link()
        // The first link's socket is kept so the test can check that the second link closed it.
        val socket = service.networkOperator.socket
        link()
        assertTrue(socket.isClosed)
        // The listener is registered once, not once per connect.
        assertEquals(listOf(listener), service.networkCallbackListeners)
    }

    // Foreground notification, status, a dropped Wi-Fi noticed and the link released
    @Test
    fun lifecycleAndDroppedLink() {
        link()
        // A start with no extras keeps "Moto" and SplashActivity from the start made in setUp.
        service.onStartCommand(Intent(), 0, 2) // a start without extras keeps the old ones
        service.createNotificationChannel()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Moto", notification.extras.getCharSequence("android.title").toString())
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent)
        assertEquals("com.norronor.app.ui.SplashActivity", shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertTrue(service.deviceIsOnline() && service.serviceRunStatus)

        // Losing the network reports "down" right away and clears netConnectionState.
        shadowOf(connectivity()).networkCallbacks.single().onLost(network)
        assertEquals("down dev-1", events.poll(1, TimeUnit.SECONDS))
        assertFalse(service.netConnectionState)
        assertEquals("down dev-1", events.poll(10, TimeUnit.SECONDS)) // no AP again: the link is reset
        // Releasing Wi-Fi stops the foreground state, clears the Wi-Fi config and removes every
        // listener.
        service.releaseWifi()
        assertTrue(shadowOf(service).isForegroundStopped)
        assertNull(DeviceConfig.getInstance().wifiConfig)
        assertTrue(service.networkCallbackListeners.isEmpty())

        service.onDestroy()
        // After onDestroy a command fails with -1; tearDown sees destroyed and does not destroy
        // the service again.
        assertEquals(-1, service.Trans_Ins(0x1C, byteArrayOf(1), 1))
    }

    // In transparent mode frames go to the SPP carrier's lambdas and its bytes come back
    // through the receive listeners (registered once)
    @Test
    fun transparentBridge() {
        // The flag and TransparentDataPool are shared across tests, so the finally block resets
        // all of them.
        ParamSettings.isTransparentData = true
        try {
            // The send listener plays the carrier: it feeds the bytes to the device and passes the
            // replies to every receive listener.
            TransparentDataPool.addSendCommandListener { bytes, len, _ ->
                val replies = ByteArrayOutputStream()
                device.feed(bytes, len, replies)
                TransparentDataPool.getReceiveListeners().forEach { it.invoke(replies.toByteArray(), replies.size()) }
                true
            }
            service.createTransparentReceiveListener()
            // Calling this a second time must not add a second receive listener.
            service.createTransparentReceiveListener()
            assertEquals(1, TransparentDataPool.getReceiveListeners().size)
            service.setRet_buffer(ByteArray(16))
            // The call returns 2 for the command byte plus the 1 payload byte echoed back through
            // the bridge.
            assertEquals(2, service.Trans_Ins(0x1C, byteArrayOf(4), 1))
            assertEquals(0x1C, device.take(0)!!.cmd)
        } finally {
            ParamSettings.isTransparentData = false
            TransparentDataPool.clearSendListeners()
            TransparentDataPool.clearReceiveListeners()
        }
    }
}
