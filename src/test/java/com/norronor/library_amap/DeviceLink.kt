/*
 * Links a CommunicationService to a loopback DeviceServer over a simulated Wi-Fi network, so tests
 * can read the frames the app sends to the device. joinDeviceWifi sets the Wi-Fi SSID and
 * registers network 7 with Wi-Fi transport. open() then points the device.host and device.port
 * properties at the server, initialises MapService and the Wi-Fi config, and starts connectToWifi.
 * It fires the registered network callback and waits for the success callback. Finally it
 * registers the service as the answer to bindService. next() pulls frames by command, and close()
 * undoes open().
 */
package com.norronor.library_amap

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.motuofans.device.DeviceServer
import com.norronor.common.DeviceConfig
import com.norronor.comunication.callback.NetworkConnectListener
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.service.MapService
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The phone on the device's Wi-Fi (SSID SmartVA-01) as network 7: the connectivity shadow and that network. */
fun joinDeviceWifi(app: Application): Pair<ShadowConnectivityManager, Network> {
    // The SSID matches the one given to DeviceConfig.WifiConfigBuilder in open(), so the phone
    // looks joined to the configured device network.
    shadowOf(app.getSystemService(WifiManager::class.java))
        .setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("SmartVA-01") })
    val network = ShadowNetwork.newInstance(7)
    val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    // Marking network 7 with TRANSPORT_WIFI lets code that checks capabilities treat it as a Wi-Fi
    // network.
    cm.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    return cm to network
}

/**
 * The device stand-in on loopback and a CommunicationService linked to it over Wi-Fi (as
 * CommunicationServiceTest links it), registered as what binding CommunicationService gives.
 */
class DeviceLink(private val app: Application) {
    val device = DeviceServer()
    lateinit var service: CommunicationService

    fun open(): DeviceLink {
        System.setProperty("device.host", "127.0.0.1")
        // start(0) returns the port the server actually bound, and that port is published through
        // device.port.
        System.setProperty("device.port", device.start(0).toString())
        MapService.INSTANCE.init(app, "key")
        DeviceConfig.WifiConfigBuilder().setDeviceCode("D1").setSsid("SmartVA-01").setPass("12345678")
            .setBssid("02:00:00:00:00:01").build()
        val (cm, network) = joinDeviceWifi(app)
        service = Robolectric.buildService(CommunicationService::class.java).create().get()
        val up = CountDownLatch(1)
        service.connectToWifi("dev-1", object : NetworkConnectListener {
            override fun onConnectSuccess(deviceName: String) = up.countDown()
            override fun onDisConnected(deviceName: String) {}
        })
        val deadline = System.currentTimeMillis() + 10_000
        // connectToWifi registers its network callback asynchronously, so this polls every 10 ms
        // for up to 10 s. single() below then fails if no callback, or more than one, was
        // registered.
        while (cm.networkCallbacks.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Calling onAvailable by hand stands in for the system reporting the Wi-Fi network, which
        // lets connectToWifi proceed to onConnectSuccess.
        cm.networkCallbacks.single().onAvailable(network)
        assertTrue(up.await(10, TimeUnit.SECONDS))
        val bind = Intent(app, CommunicationService::class.java)
        // Later bindService calls for CommunicationService receive this already-connected
        // instance's binder instead of a new service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            ComponentName(app, CommunicationService::class.java), service.onBind(bind))
        return this
    }

    /** The next frame the device got with this command (others skipped), waiting up to 10 s. */
    fun next(cmd: Int): DeviceServer.Frame {
        // take(100) returns null when no frame comes in time, so the loop keeps polling until the
        // overall 10 s deadline. Frames with other commands are dropped as it goes.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            val frame = device.take(100) ?: continue
            if (frame.cmd == cmd) return frame
        }
        throw AssertionError("no frame $cmd reached the device")
    }

    fun close() {
        // onDestroy is skipped when the service already reports destroyed, so a test that
        // destroyed it itself is not destroyed twice.
        if (!service.destroyed) service.onDestroy()
        device.stop()
        System.clearProperty("device.host")
        System.clearProperty("device.port")
    }
}
