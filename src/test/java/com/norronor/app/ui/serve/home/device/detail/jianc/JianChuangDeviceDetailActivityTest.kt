/*
 * Tests the JianChuang device screen under Robolectric against a local HTTP server that holds
 * device d2, and an SPP module that SppDevice sets up in the Bluetooth shadows. The communication
 * services are created once per test instance as fields and bound in setUp, so every screen a test
 * opens reaches the same instances. Each opened controller is recorded so tearDown can close it
 * before the JianChuang service is released and the server is stopped. open() launches the screen
 * through its start() helper and waits until one function is listed and a device code has been
 * read. The tests cover the SPP settings, listener upkeep, the map zoom switch, cast navigation,
 * and an SPP link that pushes four command-28 frames.
 */
package com.norronor.app.ui.serve.home.device.detail.jianc

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinovia.spp.SppDevice
import com.brinovia.spp.SppDevice.waitFor
import com.motuofans.app.R
import com.motuofans.device.DeviceServer
import com.motuofans.server.AppServer
import com.norronor.app.base.dialog.KnowDialog
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.common.Constants
import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.observable.DeviceBleConnectedLiveData
import com.norronor.app.ui.SplashActivity
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.common.ParamSettings
import com.norronor.comunication.ble.notify.BLENotifyService
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.emuns.ProductModelEnum
import com.norronor.jianc.service.JiancCommunicationService
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.service.NotifyBarService
import com.norronor.library_amap.ui.map.GeneralMapActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.time.Duration

/** The JianChuang device screen on the server stand-in and an SPP module in the shadows. */
@RunWith(RobolectricTestRunner::class)
class JianChuangDeviceDetailActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = AppServer()
    /**
     * Created when the test instance is built, before setUp; it puts the SPP module into the
     * shadows, and its device wrappers give the SPP test the socket the app writes to.
     */
    private val imp = SppDevice.setUp()
    private val comm = Robolectric.buildService(CommunicationService::class.java).create().get()
    private val jianc = Robolectric.buildService(JiancCommunicationService::class.java).create().get()
    private val opened = mutableListOf<ActivityController<JianChuangDeviceDetailActivity>>()
    /**
     * The map returned for d2; the cast test removes deviceCode from it and restores it between
     * the two openings.
     */
    private val device = server.putDevice("d2", "DC2", "JC", "dashboard", "DEVICE")

    @Before
    fun setUp() {
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        MapService.INSTANCE.init(app, "key")
        server.putDeviceModule("d2", "serve_device_module_cast_navi", "Cast")
        listOf("speed", "rpm", "oil", "temp").forEach { server.putDeviceParam("d2", "run", it, it, "1", "") }
        listOf(CommunicationService::class.java to comm, JiancCommunicationService::class.java to jianc).forEach { (cls, service) ->
            val bind = Intent(app, cls)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, cls), service.onBind(bind))
        }
        // Empty means no device holds the Bluetooth link, and the SPP test depends on starting
        // from that state.
        DeviceBleConnectedLiveData.value = ""
    }

    @After
    fun tearDown() {
        // Closes every screen that was opened, including the refused one in the cast test.
        opened.forEach { it.pause().stop().destroy() }
        jianc.release()
        server.stop()
    }

    /** The screen as start() opens it, the parameters and functions loaded. */
    private fun open(): JianChuangDeviceDetailActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        JianChuangDeviceDetailActivity.start(host, "d2", "d2", "JC", null, "dashboard", "run", DashBoardTypeEnum.SingleDevice)
        val controller = Robolectric.buildActivity(JianChuangDeviceDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        opened += controller
        val activity = controller.get()
        waitFor { activity.findViewById<RecyclerView>(R.id.serveDeviceFunctionList).adapter?.itemCount == 1 && activity.deviceCode != "" }
        return activity
    }

    // Cover, the group's first three parameters and the functions; the SPP service
    // bound puts the link settings into transparent (SPP) mode
    @Test
    fun detailOnSppSettings() {
        val activity = open()
        waitFor { activity.findViewById<RecyclerView>(R.id.jiancParamList).adapter?.itemCount == 3 }
        assertTrue(activity.findViewById<View>(R.id.jiancCover).isShown)
        // Binding the JianChuang service has switched the shared ParamSettings to transparent data
        // and the SPP product model.
        assertTrue(ParamSettings.isTransparentData)
        assertEquals(ProductModelEnum.JianChuangSpp.model, ParamSettings.deviceProductModel)
    }

    // With the notification listener running (its JianChuang link bound), the
    // screen's upkeep timer stops at its first tick instead of toggling the listener every 5 s
    @Test
    fun runningListenerEndsUpkeep() {
        // Lists NotifyBarService as an enabled listener, binds the BLE notify service, and then
        // creates the listener so it is running when the screen opens.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", ComponentName(app, NotifyBarService::class.java).flattenToString())
        val ble = Robolectric.buildService(BLENotifyService::class.java).create().get()
        val bind = Intent(app, BLENotifyService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, BLENotifyService::class.java), ble.onBind(bind))
        val listener = Robolectric.buildService(NotifyBarService::class.java).create()
        val activity = open()
        // notifyTimer is private and is read by reflection; once it becomes null, the upkeep timer
        // has ended.
        val timer = JianChuangDeviceDetailActivity::class.java.getDeclaredField("notifyTimer").apply { isAccessible = true }
        waitFor { timer.get(activity) == null }
        // The listener is destroyed here because tearDown only deals with screens, the JianChuang
        // service and the server.
        listener.destroy()
    }

    // The switch sets the projected map's zoom and its label, and is kept
    @Test
    fun mapZoomSwitch() {
        val activity = open()
        val switch = activity.findViewById<CompoundButton>(R.id.swCastNaviMapTypeSwitch)
        // Switching on gives zoom 18, the big label and a stored true under key_jianc_map_zoom;
        // switching off gives 17 and the small label.
        switch.performClick()
        assertEquals(18f, ParamSettings.mapZoom)
        assertEquals(activity.getString(R.string.serve_device_map_zoom_big), switch.text.toString())
        assertTrue(LocalStorage.getBoolean("key_jianc_map_zoom", false))
        switch.performClick()
        assertEquals(17f, ParamSettings.mapZoom)
        assertEquals(activity.getString(R.string.serve_device_map_zoom_small), switch.text.toString())
    }

    /**
     * Taps the first function row through the list's own touch dispatch: a down and an up 50 ms
     * apart, 5 px inside the row, after which the main looper is idled so the click runs.
     */
    private fun tapFunction(activity: JianChuangDeviceDetailActivity) {
        val list = activity.findViewById<RecyclerView>(R.id.serveDeviceFunctionList)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.getChildAt(0)
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.left + 5f, row.top + 5f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.left + 5f, row.top + 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Cast navigation licenses the map on the device code and opens it for image
    // streams; without a device code it is refused
    @Test
    fun castNavigation() {
        // Without a deviceCode, the tap shows the parameter error toast and starts nothing.
        device.remove("deviceCode")
        val refused = open()
        tapFunction(refused)
        assertEquals(refused.getString(com.norronor.amap.R.string.common_param_error), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(refused).nextStartedActivity)

        // Restored before the second opening so that screen reads DC2.
        device["deviceCode"] = "DC2"
        val activity = open()
        tapFunction(activity)
        assertEquals(GeneralMapActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("DC2", MapService.deviceId)
        // Besides licensing the map on DC2, the tap sets cast navigation as the mode and image as
        // the stream type.
        assertEquals(MapNaviTypeEnum.CastNavi, MapService.mapNaviTypeEnum)
        assertEquals("image", ParamSettings.deviceStreamType)
    }

    // Refused while another device holds the link; then the saved config
    // links over SPP, the device gets the four command-28 writes, the service's notification
    // opens the launcher; a second tap releases the link
    @Test
    fun sppConnectPushesRealDataThenDisconnects() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", ComponentName(app, NotifyBarService::class.java).flattenToString())
        DeviceSharedPreferenceManager.getInstance().putDeviceBleConfig(DeviceBleConfig("d2", "DC2", SppDevice.ADDRESS, ""))
        Constants.curLocationCity = "杭州市"; Constants.curLocationArea = "西湖区"
        Constants.curCityWeather = "晴"; Constants.curCityTemperature = "18"
        val activity = open()
        // Robolectric only records startService intents; each one aimed at the JianChuang service
        // is replayed into onStartCommand on the bound instance, and the sequence ends when
        // nextStartedService returns null.
        generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == JiancCommunicationService::class.java.name }.forEach { jianc.onStartCommand(it, 0, 1) }

        // While another device is marked as holding the link, the tap must raise KnowDialog
        // instead of connecting; the value is then cleared for the real attempt.
        DeviceBleConnectedLiveData.value = "other"
        activity.findViewById<View>(R.id.ivBleState).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is KnowDialog })
        DeviceBleConnectedLiveData.value = ""

        activity.findViewById<View>(R.id.ivBleState).performClick()
        // Idling 50 ms lets the delayed scan start before the found broadcast is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // the scan starts 50 ms later
        // Reports the SPP module as found, with an RSSI of -50 passed as a short.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SppDevice.ADDRESS))
            .putExtra(BluetoothDevice.EXTRA_RSSI, (-50).toShort()))
        waitFor { DeviceBleConnectedLiveData.value == "d2" }
        // The service's foreground notification must open SplashActivity when tapped.
        val tap = shadowOf(shadowOf(jianc).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)

        // On each poll, the bytes the app wrote to the module's socket are drained from the shadow
        // sink and fed to a fresh DeviceServer that parses them; take(0) is repeated until it
        // returns null.
        val sink = shadowOf(imp.deviceWrappers[SppDevice.ADDRESS]!!.mBluetoothSocket).outputStreamSink
        val stand = DeviceServer()
        val frames = mutableListOf<DeviceServer.Frame>()
        waitFor {
            val bytes = ByteArray(sink.available()).also { sink.read(it) }
            stand.feed(bytes, bytes.size, ByteArrayOutputStream())
            generateSequence { stand.take(0) }.forEach { frames += it }
            frames.size == 4
        }
        assertEquals(listOf(1, 2, 3, 4), frames.map { assertEquals(0x1C, it.cmd); it.payload[0].toInt() })
        assertArrayEquals("杭州市&西湖区".toByteArray(), frames[1].payload.copyOfRange(1, frames[1].payload.size))

        activity.findViewById<View>(R.id.ivBleState).performClick()
        waitFor { DeviceBleConnectedLiveData.value == "" }
        // A second tap releases the link: the live value becomes empty and the service reports no
        // SPP connection.
        assertFalse(jianc.sppConnected)
    }
}
