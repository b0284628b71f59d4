/*
 * Tests the device detail screen under Robolectric against two local servers: an HTTP app server
 * that holds device d1 with its modules and run parameters, and a device server whose address goes
 * into the device.host and device.port properties and which collects the command frames the app
 * sends. setUp registers d1 as a dashboard with Wi-Fi and Bluetooth on, three modules and four
 * parameters, and clears both link live-data values. open() creates the communication and notify
 * services, registers their binders with the shadow application, and launches the screen through
 * its start() helper, waiting until three parameters and three functions are listed. The tests
 * cover module navigation, Wi-Fi and BLE links that each push four command-28 frames, pinning
 * parameters, the meter view callback and the settings dialog. tearDown destroys the communication
 * service and stops both servers.
 */
package com.norronor.app.ui.serve.home.device.detail

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.motuofans.device.DeviceServer
import com.motuofans.server.AppServer
import com.norronor.app.api.responses.DeviceModuleList
import com.norronor.app.api.responses.DeviceParamBody
import com.norronor.app.common.Constants
import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.bean.DeviceWifiConfig
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.observable.DeviceBleConnectedLiveData
import com.norronor.app.model.observable.DeviceWifiConnectedLiveData
import com.norronor.app.ui.serve.device.dialog.DeviceSettingDialog
import com.norronor.app.ui.serve.elecfence.ElectronicFenceActivity
import com.norronor.app.ui.serve.home.device.detail.tbox.find.CarFindActivity
import com.norronor.app.ui.serve.home.device.detail.widget.ServeDeviceDetailMeterView
import com.norronor.app.ui.serve.home.vehicle.ServeVehicleParamAdapter
import com.norronor.app.ui.serve.home.vehicle.param.ParamListDialog
import com.norronor.app.ui.waitFor
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.comunication.ble.notify.BLENotifyService
import com.norronor.comunication.ble.playPeripheral
import com.norronor.comunication.callback.NetworkConnectListener
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.joinDeviceWifi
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

/** The device detail screen on the server and device stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ServeDeviceDetailActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = AppServer()
    private val device = DeviceServer()
    /**
     * lateinit because only open() creates it; the meter test never calls open(), so tearDown
     * checks isInitialized first.
     */
    private lateinit var comm: CommunicationService
    /**
     * The map putDevice returned for d1, kept so the BLE test can add UUID keys to d1's record
     * before the screen is opened.
     */
    private lateinit var dashboard: MutableMap<String, Any>

    @Before
    fun setUp() {
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        System.setProperty("device.host", "127.0.0.1")
        System.setProperty("device.port", device.start(0).toString())
        MapService.INSTANCE.init(app, "key")
        // The Wi-Fi and Bluetooth flags make both link icons show; bluetoothNamePrefix is the
        // prefix the BLE test's remote name SmartBT-1 matches.
        dashboard = server.putDevice("d1", "DC1", "Dash", "dashboard", "DEVICE").apply {
            put("wifi", true); put("bluetooth", true); put("latitude", 30.2); put("longitude", 120.1); put("bluetoothNamePrefix", "SmartBT")
        }
        server.putDeviceModule("d1", "positioning", "Find")
        server.putDeviceModule("d1", "serve_device_module_cast_navi", "Cast")
        server.putDeviceModule("d1", "serve_device_module_dzwl", "Fence")
        // Four parameters in group run, one more than the screen lists, so ParamListDialog has an
        // unpinned parameter available to add.
        listOf("speed", "rpm", "oil", "temp").forEach { server.putDeviceParam("d1", "run", it, it, "1", "") }
        // Both values are shared across tests; an empty string means no device is linked, and the
        // link tests wait for them to become d1 and then empty again.
        DeviceWifiConnectedLiveData.value = ""
        DeviceBleConnectedLiveData.value = ""
    }

    @After
    fun tearDown() {
        // Destroys the service only if this test created it and it is not already destroyed.
        if (::comm.isInitialized && !comm.destroyed) comm.onDestroy()
        server.stop()
        device.stop()
        System.clearProperty("device.host")
        System.clearProperty("device.port")
    }

    /** The screen as start() opens it, its services bound as Android would, the dashboard loaded. */
    private fun open(): ServeDeviceDetailActivity {
        // The communication service is both created and started with flags 0 and start id 1, while
        // the notify service is only created.
        comm = Robolectric.buildService(CommunicationService::class.java).create().startCommand(0, 1).get()
        val notify = Robolectric.buildService(BLENotifyService::class.java).create().get()
        // Robolectric does not bind services on its own; registering each binder for an intent
        // naming its class lets the screen's bindService calls reach these same instances, which
        // the tests then inspect.
        listOf(CommunicationService::class.java to comm, BLENotifyService::class.java to notify).forEach { (cls, service) ->
            val bind = Intent(app, cls)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, cls), service.onBind(bind))
        }
        // start() needs an activity to launch from; the intent it fires is taken from this host
        // and used to build the screen, so the screen gets exactly the extras start() writes.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ServeDeviceDetailActivity.start(host, "d1", "d1", "Dash", null, "dashboard", "run", DashBoardTypeEnum.SingleDevice)
        val activity = Robolectric.buildActivity(ServeDeviceDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Both lists load from the server asynchronously; three items in each shows the detail
        // response has been applied.
        waitFor { listOf(R.id.meterParamList, R.id.meterFunctionList).all { activity.findViewById<RecyclerView>(it)?.adapter?.itemCount == 3 } }
        return activity
    }

    // Title, cover, the group's first three parameters, the functions and both
    // link icons; the functions open the car finder, cast navigation (map licence on the device
    // code) and the fence
    @Test
    fun detailAndFunctions() {
        val activity = open()
        assertEquals("Dash", activity.findViewById<TextView>(R.id.commonTitleText).text.toString())
        assertTrue(activity.findViewById<ImageView>(R.id.meterCover).isShown)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.meterFunctionList).adapter!!.itemCount)
        assertTrue(activity.findViewById<View>(R.id.ivWifiState).isShown && activity.findViewById<View>(R.id.ivBleState).isShown)

        // onClickModule is called directly instead of through the list, and the intent each call
        // starts is read in turn with nextStartedActivity.
        activity.moduleListener.onClickModule("positioning")
        assertEquals(CarFindActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.moduleListener.onClickModule("serve_device_module_cast_navi")
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(GeneralMapActivity::class.java.name, map.component!!.className)
        assertEquals("d1", map.getStringExtra("vehicleId"))
        // The map licence is keyed to the device code DC1, not to the id d1 that travels as
        // vehicleId.
        assertEquals("DC1", MapService.deviceId)
        activity.moduleListener.onClickModule("serve_device_module_dzwl")
        assertEquals(ElectronicFenceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // The saved Wi-Fi config links to the device stand-in, which then gets
    // time, city&area, weather and temperature (command 28); a second tap releases the link
    @Test
    fun wifiConnectPushesRealDataThenDisconnects() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        app.getSystemService(WifiManager::class.java).isWifiEnabled = true
        // Returns the connectivity manager whose registered callbacks the test fires, together
        // with the network it passes to them.
        val (cm, network) = joinDeviceWifi(app)
        // The saved config for d1 is what the Wi-Fi tap links with.
        DeviceSharedPreferenceManager.getInstance().putDeviceWifiConfig(DeviceWifiConfig("d1", "DC1", "SmartVA-01", "12345678", "02:00:00:00:00:01"))
        Constants.curLocationCity = "杭州市"; Constants.curLocationArea = "西湖区"
        // With the temperature null, the fourth frame must carry the screen's unknown text.
        Constants.curCityWeather = "晴"; Constants.curCityTemperature = null

        val activity = open()
        var upWhenAnnounced = false
        // Records the link state at the moment success is announced, to show it is already up
        // before listeners run.
        comm.addNetworkCallbackListener(object : NetworkConnectListener {
            override fun onConnectSuccess(deviceName: String) { upWhenAnnounced = comm.netConnectionState }
        })
        activity.findViewById<View>(R.id.ivWifiState).performClick()
        // The app asks for the network only after the tap; the test then reports that network
        // available itself, as the system would.
        waitFor { cm.networkCallbacks.isNotEmpty() }
        cm.networkCallbacks.single().onAvailable(network)
        // the link takes commands as soon as it is announced: the screen writes at once
        assertTrue(upWhenAnnounced)
        waitFor { DeviceWifiConnectedLiveData.value == "d1" }
        val frames = mutableListOf<DeviceServer.Frame>()
        // take(0) returns one frame or null without waiting, so frames are collected across polls
        // until four have arrived.
        waitFor { device.take(0)?.let { frames += it }; frames.size == 4 }
        // Every frame must be command 0x1C, which is 28; the first payload byte numbers the item
        // from 1 to 4 and the rest is its text, so frame 2 holds the city and area joined by an
        // ampersand.
        val payloads = frames.map { assertEquals(0x1C, it.cmd); it.payload }
        assertEquals(listOf(1, 2, 3, 4), payloads.map { it[0].toInt() })
        assertArrayEquals("杭州市&西湖区".toByteArray(), payloads[1].copyOfRange(1, payloads[1].size))
        assertEquals("晴", String(payloads[2], 1, payloads[2].size - 1))
        assertEquals(activity.getString(R.string.common_unknow), String(payloads[3], 1, payloads[3].size - 1))

        // The same icon toggles the link: a second tap drops it, which clears the live value and
        // the connection state.
        activity.findViewById<View>(R.id.ivWifiState).performClick()
        waitFor { DeviceWifiConnectedLiveData.value == "" }
        assertFalse(comm.netConnectionState)
    }

    // The saved BLE config: the scan finds the device by its name prefix, the
    // link comes up through the Bluetooth shadows (the test plays the peripheral, handing its
    // writes to the device stand-in's engine) on the dashboard's UUIDs, the device gets the four
    // command-28 writes; a second tap releases the link
    @Test
    fun bleConnectPushesRealDataThenDisconnects() {
        val mac = "00:11:22:33:44:88"
        // Each short 16-bit id is widened to a full 128-bit UUID on the Bluetooth base UUID and
        // written into d1's record before the screen loads it.
        mapOf("bluetoothServiceUuid" to "FFF0", "bluetoothNotifyUuid" to "FFF1", "bluetoothWriteUuid" to "FFF2", "bluetoothCharacteristic" to "2902")
            .forEach { (key, short) -> dashboard[key] = "0000$short-0000-1000-8000-00805f9b34fb" }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Lists NotifyBarService among the enabled notification listeners in secure settings.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", ComponentName(app, NotifyBarService::class.java).flattenToString())
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        DeviceSharedPreferenceManager.getInstance().putDeviceBleConfig(DeviceBleConfig("d1", "DC1", mac, ""))
        lateinit var gatt: BluetoothGatt
        // playPeripheral sets up the remote device at this address and passes its writes to the
        // device server; the callback keeps the GATT the app opens so the connection can be
        // announced later.
        val remote = playPeripheral(adapter, mac, device, "FFF0", notifyUuid = "FFF1", writeUuid = "FFF2") { gatt = it }
        shadowOf(remote).setName("SmartBT-1")

        val activity = open()
        activity.findViewById<View>(R.id.ivBleState).performClick()
        // The scan must have started by now, so exactly one callback is registered; the result is
        // delivered by hand with an RSSI of -50.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(1, ScanResult(remote, null, -50, 0))
        // Idling runs the connect the app posts in response to the result; only after that is gatt
        // assigned, so reading it earlier would throw.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(gatt).notifyConnection(mac)
        waitFor { DeviceBleConnectedLiveData.value == "d1" }
        val frames = mutableListOf<DeviceServer.Frame>()
        waitFor { device.take(0)?.let { frames += it }; frames.size == 4 }
        assertEquals(listOf(1, 2, 3, 4), frames.map { assertEquals(0x1C, it.cmd); it.payload[0].toInt() })

        activity.findViewById<View>(R.id.ivBleState).performClick()
        waitFor { DeviceBleConnectedLiveData.value == "" }
        assertFalse(comm.bluetoothConnectionState)
    }

    // Parameters pinned in ParamListDialog reload the page, in place of the old meter view
    @Test
    fun pinnedParametersReloadThePage() {
        val activity = open()
        // Opens ParamListDialog; idling the main looper commits the fragment so it can be found.
        activity.findViewById<View>(R.id.llParamMore).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ParamListDialog>().single()
        waitFor { dialog.allParams.size == 4 }
        // Off screen the lists have no size, so each one is measured at 1080 px wide and laid out
        // before the row at position is found; without layout, findViewHolderForAdapterPosition
        // returns null.
        fun tap(list: Int, position: Int) = dialog.requireView().findViewById<RecyclerView>(list).run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, measuredHeight)
            findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        // Removing the first pinned item and then adding the fourth of all four turns speed, rpm,
        // oil into rpm, oil, temp.
        tap(R.id.rvParamAdded, 0)
        tap(R.id.rvParamAll, 3)
        dialog.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        // The new pin list is saved on the server first, and the screen then reloads its list from
        // it.
        waitFor { server.pinnedParams("d1") == listOf("rpm", "oil", "temp") }
        val list = { activity.findViewById<RecyclerView>(R.id.meterParamList).adapter as ServeVehicleParamAdapter }
        waitFor { (0..2).map { list().getItem(it).code } == listOf("rpm", "oil", "temp") }
        // A single child under root shows that the reload replaced the meter view rather than
        // adding a second one.
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.root).childCount)
    }

    // the meter view given its data again (a refresh) calls back once for a tapped module
    @Test
    fun meterViewRefreshedCallsBackOnce() {
        // The meter view is built directly on a bare activity and a delegate, without the screen
        // or its services.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val delegate = ServeDeviceDetailDelegate().apply { create(activity, activity.layoutInflater) }
        activity.setContentView(delegate.rootView)
        val meter = ServeDeviceDetailMeterView(delegate, com.norronor.amap.R.id.root)
        val taps = mutableListOf<String>()
        val body = DeviceParamBody("d1", "Dash", null, "dashboard", true, true, null, listOf(DeviceModuleList("m1", "positioning", "Find", null, 0)))
        // Setting the same data twice, as a refresh does, must not leave two click listeners
        // behind, so one tap has to record exactly one code.
        repeat(2) {
            meter.setDeviceParamDetail(body, object : ServeDeviceDetailDelegate.onClickModuleListener {
                override fun onClickModule(moduleCode: String) { taps += moduleCode }
            })
        }
        val list = activity.findViewById<RecyclerView>(R.id.meterFunctionList)
        // measure(0, 0) uses unspecified specs, and the full-screen layout then creates row 0 as a
        // child.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        com.norronor.app.ui.tapInList(list, list.getChildAt(0))
        assertEquals(listOf("positioning"), taps)
    }

    // The settings dialog clears the saved link settings, and removes
    // the device through the server, closing the screen
    @Test
    fun settingsClearCacheAndRemoveDevice() {
        // A saved Wi-Fi config that the clear-cache row has to remove.
        DeviceSharedPreferenceManager.getInstance().putDeviceWifiConfig(DeviceWifiConfig("d1", "DC1", "S", "P", "B"))
        val activity = open()
        // Each action opens the dialog from the title's right button, taps a row, and confirms on
        // the newest DialogFragment, which is the confirmation that row opened; idling after each
        // click runs the fragment transactions and their results.
        fun settings(row: Int) {
            activity.findViewById<View>(R.id.commonTitleRight).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DeviceSettingDialog>().single()
            assertTrue(dialog.requireView().findViewById<View>(R.id.llRemoveDevice).isShown)
            dialog.requireView().findViewById<View>(row).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
                .requireView().findViewById<View>(R.id.confirmDialogConfirm).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        settings(R.id.llRemoveDeviceCache)
        assertNull(DeviceSharedPreferenceManager.getInstance().getDeviceWifiConfigByDeviceId("d1"))
        settings(R.id.llRemoveDevice)
        // Removal goes through the server asynchronously; the screen finishing and d1 missing from
        // the server together confirm it.
        waitFor { activity.isFinishing }
        assertFalse(server.hasDevice("d1"))
    }
}
