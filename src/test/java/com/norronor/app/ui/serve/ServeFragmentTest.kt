/*
 * Runs the serve screen, hosted in ServeOtherActivity, under Robolectric against a local AppServer
 * for the app API and a DeviceServer for the device link. It checks the vehicle banner, the module
 * and map taps, linking over Wi-Fi and Bluetooth, and teardown. setUp starts both servers before
 * any screen opens, points the device host and port properties at the DeviceServer, resets the
 * shared LiveData singletons and the notification-listener setting, and pre-binds
 * CommunicationService and BLENotifyService so the screen's binds get live binders. Each test
 * seeds vehicles, opens the screen, then waits with idleUntil or settle because loads return on
 * background threads; tearDown destroys the screen before it stops the servers.
 */
package com.norronor.app.ui.serve

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.hmsscankit.RemoteView
import com.motuofans.app.R
import com.motuofans.device.DeviceServer
import com.motuofans.server.AppServer
import com.norronor.app.model.enums.DeviceModuleEnum
import com.norronor.app.model.observable.DeviceBleConnectedLiveData
import com.norronor.app.model.observable.DeviceWifiConnectedLiveData
import com.norronor.app.model.observable.VehicleAddLiveData
import com.norronor.app.ui.bindCommunicationService
import com.norronor.app.ui.idleUntil
import com.norronor.app.ui.serve.fault.FaultSearchActivity
import com.norronor.app.ui.serve.home.device.detail.tbox.find.CarFindActivity
import com.norronor.app.ui.serve.home.vehicle.param.ParamListDialog
import com.norronor.app.ui.serve.other.ServeOtherActivity
import com.norronor.app.ui.serve.scan.QrCodeActivity
import com.norronor.app.ui.startServer
import com.norronor.app.ui.tapInList
import com.norronor.app.util.DeviceSharedPreferenceManager
import com.norronor.comunication.ble.notify.BLENotifyService
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.joinDeviceWifi
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.service.NotifyBarService
import com.norronor.library_amap.ui.map.GeneralMapActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.time.Duration

/** The single-page serve screen (ServeFragment), opened as the Other module opens it. */
@RunWith(RobolectricTestRunner::class)
class ServeFragmentTest {
    /**
     * The Robolectric application; its shadow records the permissions, service bindings, unbinds
     * and receivers that the tests assert on.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for every test, so each test gets fresh, empty servers.
     */
    private val server = AppServer()
    private val device = DeviceServer()
    /**
     * Assigned in setUp; the Wi-Fi test reads its netConnectionState after the link is dropped.
     */
    private lateinit var comm: CommunicationService
    /**
     * Created through Robolectric and registered as the binder for BLENotifyService intents;
     * listenerUpkeepAndTeardown switches its device connect off.
     */
    private lateinit var notify: BLENotifyService
    /**
     * Kept so tearDown can destroy the screen; stays null in a test that never calls open.
     */
    private var screen: ActivityController<ServeOtherActivity>? = null

    @Before
    fun setUp() {
        // The server must be running before open, because the screen's first load goes to it.
        startServer(server)
        System.setProperty("device.host", "127.0.0.1")
        // Port 0 lets DeviceServer pick a free port; the port it returns is what the screen reads
        // from this property.
        System.setProperty("device.port", device.start(0).toString())
        // An empty string means no device is linked; the Wi-Fi and teardown tests wait for this
        // value to return to it.
        DeviceWifiConnectedLiveData.value = ""
        DeviceBleConnectedLiveData.value = ""
        // Cleared so a sticky true left by another test cannot trigger an extra vehicle reload
        // once the screen observes it.
        VehicleAddLiveData.value = null
        // An empty listener list means notification access is not granted, which the Bluetooth
        // test's explanation dialog depends on.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
        comm = bindCommunicationService()
        notify = Robolectric.buildService(BLENotifyService::class.java).create().get()
        val bind = Intent(app, BLENotifyService::class.java)
        // Without this mapping Robolectric gives the screen's bindService no binder; the mapped
        // intent now receives notify's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, BLENotifyService::class.java), notify.onBind(bind))
    }

    @After
    fun tearDown() {
        // Only screens that are still alive are destroyed, so a test that already destroyed its
        // screen is skipped here.
        screen?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        server.stop()
        device.stop()
        // Both properties are cleared so a later test cannot reach a port that has already been
        // closed.
        System.clearProperty("device.host")
        System.clearProperty("device.port")
    }

    /**
     * Adds a device of type vehicle and kind VEHICLE, with the address "<name> 的位置" that the tests
     * wait for in tvAddress and fixed coordinates; the record is returned so callers can add
     * fields such as equipmentState.
     */
    private fun vehicle(id: String, code: String, name: String) = server.putDevice(id, code, name, "vehicle", "VEHICLE").apply {
        put("address", "$name 的位置"); put("latitude", 30.2); put("longitude", 120.1)
    }

    /**
     * setup runs create, start and resume; the controller is stored before the looper is idled, so
     * tearDown still cleans up if the idle throws.
     */
    private fun open(): ServeOtherActivity =
        Robolectric.buildActivity(ServeOtherActivity::class.java).setup().also { screen = it }.get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Reads a TextView's current text as a plain String for comparison.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Lets the loads a screen starts (a sticky LiveData may start one more) all come back. */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }

    /**
     * Finds a module by its enum ordinal, so list positions must follow DeviceModuleEnum order;
     * findViewByPosition is null, and the !! fails, if that row is not laid out.
     */
    private fun tapModule(activity: Activity, module: DeviceModuleEnum) {
        val list = activity.findViewById<RecyclerView>(R.id.moduleList)
        tapInList(list, list.layoutManager!!.findViewByPosition(module.ordinal)!!)
    }

    // The user's vehicles as a banner (first selected, with its dashboard); the next
    // arrow selects the next, whose parameters (none pinned: the first 3) are polled every 5 s while
    // its equipment is NORMAL; "more" opens the parameter dialog
    @Test
    fun vehicleBannerParametersAndPolling() {
        // Bike has no equipmentState, so only Scooter, marked NORMAL, takes part in polling.
        vehicle("v1", "VC1", "Bike")
        vehicle("v2", "VC2", "Scooter").put("equipmentState", "NORMAL")
        // Two parameters in group g, fewer than three, so Scooter's list shows both at first.
        listOf("speed", "rpm").forEach { server.putDeviceParam("v2", "g", it, it, "1", "") }
        val activity = open()
        // The address belongs to the first vehicle's dashboard, so it only appears once the first
        // vehicle is selected and loaded.
        idleUntil { text(activity, R.id.tvAddress) == "Bike 的位置" }
        // settle lets any later load finish, so the banner cannot be overwritten after the
        // assertions below.
        settle()
        assertEquals("Bike", text(activity, R.id.tvVehicleName))
        // The index reads current/total: the first of two vehicles.
        assertEquals("1/2", text(activity, R.id.tvVehicleIndex))
        activity.findViewById<View>(R.id.iv_next_vehicle).performClick()
        val params = activity.findViewById<RecyclerView>(R.id.rvParam)
        // Both conditions are needed: the address changes before Scooter's parameter list arrives.
        idleUntil { text(activity, R.id.tvAddress) == "Scooter 的位置" && params.adapter!!.itemCount == 2 }
        assertEquals("2/2", text(activity, R.id.tvVehicleIndex))
        // No UI action follows this, so only the 5-second poll can bring the new parameters in:
        // four parameters with none pinned show the first 3.
        listOf("oil", "temp").forEach { server.putDeviceParam("v2", "g", it, it, "1", "") }
        idleUntil { params.adapter!!.itemCount == 3 }
        activity.findViewById<View>(R.id.llParamMore).performClick()
        // Runs the pending fragment transaction, so the dialog is in the fragment manager.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is ParamListDialog })
    }

    // Without a vehicle the vehicle modules and the map only tell to add one; once a
    // vehicle is added (VehicleAddLiveData reloads), cast navigation registers and opens the map,
    // fault search opens, and a map tap opens the car finder
    @Test
    fun modulesAndMapNeedAVehicle() {
        // The server holds no vehicle, so every vehicle feature is refused here.
        val activity = open()
        // Robbery needs a vehicle, so the tap only shows the add-device tip.
        tapModule(activity, DeviceModuleEnum.Robbery)
        assertEquals(app.getString(R.string.home_add_device_tips), ShadowToast.getTextOfLatestToast())
        val map = activity.findViewById<View>(R.id.mapView)
        // Sends a matching down and up at one point, 50 ms apart, so the map view's own touch
        // handling receives a tap.
        fun tapMap() {
            val t = SystemClock.uptimeMillis()
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        }
        tapMap()
        assertEquals(app.getString(R.string.serve_add_vehicle_use_map_tips), ShadowToast.getTextOfLatestToast())

        // Lets the first, empty load finish so it cannot land after the reload and wipe the
        // vehicle added next.
        settle()
        vehicle("v1", "VC1", "Bike")
        // Setting the LiveData is what makes the screen reload its vehicles; adding to the server
        // alone changes nothing on screen.
        VehicleAddLiveData.value = true
        idleUntil { text(activity, R.id.tvAddress) == "Bike 的位置" }
        tapModule(activity, DeviceModuleEnum.CastNavi)
        // nextStartedActivity takes the intent off the recorded queue, so each later call sees the
        // next start only.
        assertEquals(GeneralMapActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // CastNavi also stores the navigation type on MapService, where the map screen reads it.
        assertEquals(MapNaviTypeEnum.CastNavi, MapService.mapNaviTypeEnum)
        tapModule(activity, DeviceModuleEnum.FaultSearch)
        assertEquals(FaultSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tapMap()
        val finder = shadowOf(activity).nextStartedActivity
        assertEquals(CarFindActivity::class.java.name, finder.component!!.className)
        // Only the extra values are checked, not their keys: the vehicle's id v1 and code VC1 must
        // both be present.
        assertTrue(finder.extras!!.keySet().map { finder.extras!!.get(it) }.containsAll(listOf("v1", "VC1")))
    }

    // With no saved link the Wi-Fi icon opens the scanner; the
    // device's Wi-Fi QR (a camera frame made here) is parsed, the result reaches the fragment, which
    // connects to the device stand-in for this vehicle and saves the link; a second tap drops it
    @Test
    fun wifiLinkByScannedDeviceQr() {
        vehicle("v1", "VC1", "Bike")
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
        // Returns a connectivity manager shadow and the device network; the manager records the
        // callbacks the screen registers.
        val (cm, network) = joinDeviceWifi(app)
        val activity = open()
        idleUntil { text(activity, R.id.tvVehicleName) == "Bike" }
        activity.findViewById<View>(R.id.ivWifiState).performClick()
        // The result request is needed because receiveResult must be given the same intent later.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(QrCodeActivity::class.java.name, scan.intent.component!!.className)
        // Built from the recorded intent, so the scan screen receives the same extras the fragment
        // sent.
        val qr = Robolectric.buildActivity(QrCodeActivity::class.java, scan.intent).setup().get()
        // The camera view is the first child of scanContainer; onFrame hands it a bitmap just as a
        // camera frame would arrive.
        val camera = qr.findViewById<FrameLayout>(R.id.scanContainer).getChildAt(0) as RemoteView
        // MachineID VC1 matches Bike's code, so the link is made for vehicle v1.
        camera.onFrame(qrFrame("http://www.google.com#hwfit?Wifi=SmartVA-01#12345678#020000000001&MachineID=VC1"))
        assertEquals(Activity.RESULT_OK, shadowOf(qr).resultCode)

        // Hands the scan screen's result code and intent back to the serve screen as the answer to
        // its request.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        idleUntil { cm.networkCallbacks.isNotEmpty() }
        // single() fails if the screen registered more than one callback; onAvailable completes
        // the network request the screen is waiting on.
        cm.networkCallbacks.single().onAvailable(network)
        // The connected LiveData holds the vehicle id, not the device code.
        idleUntil { DeviceWifiConnectedLiveData.value == "v1" }
        // The saved BSSID is the QR's hex field written in colon form.
        assertEquals("02:00:00:00:00:01", DeviceSharedPreferenceManager.getInstance().getDeviceWifiConfigByDeviceId("v1")!!.bssid)
        // A second tap on the icon while linked drops the link instead of starting another scan.
        activity.findViewById<View>(R.id.ivWifiState).performClick()
        idleUntil { DeviceWifiConnectedLiveData.value == "" }
        assertTrue(!comm.netConnectionState)
    }

    // With a saved link, the icon turns Bluetooth on and goes on when it is on; it first
    // explains notification access (once: coming back without it only tells so), then the scan
    // finds no device in 10 s
    @Test
    fun bleLinkExplainsListenerAccessThenScans() {
        vehicle("v1", "VC1", "Bike")
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        // Fills the DeviceConfig BLE settings for VC1; together with the saved config below, this
        // makes the icon take the Bluetooth path instead of opening the scanner.
        com.norronor.common.DeviceConfig.BleConfigBuilder().setDeviceCode("VC1").setSsid("AA:BB:CC:DD:EE:FF").setPass("1234").build()
        DeviceSharedPreferenceManager.getInstance().putDeviceBleConfig(com.norronor.app.model.bean.DeviceBleConfig("v1", "VC1", "AA:BB:CC:DD:EE:FF", "1234"))
        val activity = open()
        idleUntil { text(activity, R.id.tvVehicleName) == "Bike" }
        activity.findViewById<View>(R.id.ivBluetoothState).performClick()
        // The tap turns the adapter on.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled)
        // The screen only continues when it receives ACTION_STATE_CHANGED with STATE_ON, so the
        // test sends that broadcast itself.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        shadowOf(Looper.getMainLooper()).idle()
        // The newest DialogFragment is the explanation about notification access.
        val confirm = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        confirm.requireView().findViewById<View>(R.id.confirmDialogConfirm).performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.action)
        // Coming back cancelled, with access still not granted, produces only the not-open toast.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(app.getString(R.string.serve_notify_message_unopen), ShadowToast.getTextOfLatestToast())
        // The explanation is shown only once, so this tap goes straight to the device scan.
        activity.findViewById<View>(R.id.ivBluetoothState).performClick()
        // Eleven seconds of looper time pass the 10-second scan window; no device is advertising,
        // so the scan reports failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(app.getString(R.string.serve_search_ble_err_device_tips), ShadowToast.getTextOfLatestToast())
    }

    // With listener access granted and the notify service not connecting, the
    // NotifyBarService component is toggled (re-enabled) to make Android bind it again; leaving
    // drops the links and unbinds both services and the receivers
    @Test
    fun listenerUpkeepAndTeardown() {
        vehicle("v1", "VC1", "Bike")
        // Grants notification access by listing NotifyBarService in the secure setting.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotifyBarService::class.java).flattenToString())
        // With connect off, the service does not connect, which is the case in which the component
        // is toggled.
        notify.setConnectDeviceEnable(false)
        val activity = open()
        val component = ComponentName(app, NotifyBarService::class.java)
        // The loop only sleeps and never idles the main looper, so the enabled state must come
        // from work done in open or off the main thread; it gives up after 5 s of wall time.
        val end = System.currentTimeMillis() + 5_000
        while (app.packageManager.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(component))

        // Marks a device as linked so the teardown visibly clears it.
        DeviceWifiConnectedLiveData.value = "v1"
        screen!!.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", DeviceWifiConnectedLiveData.value)
        // Two unbinds: CommunicationService and BLENotifyService.
        assertEquals(2, shadowOf(app).unboundServiceConnections.size)
        // A class-name prefix match also covers inner and anonymous receiver classes declared in
        // ServeFragment.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver.javaClass.name.startsWith(ServeFragment::class.java.name) })
    }
}
