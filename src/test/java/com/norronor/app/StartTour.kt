/*
 * Runs the app end to end under Robolectric with native graphics, against an in-process AppServer
 * over HTTP and a Moquette MQTT broker on loopback. Both are addressed through system properties.
 * The single test walks from splash through SMS sign-in to the main tabs, then the route map,
 * search, route pick and simulated navigation, and last a device detail screen linked over Wi-Fi
 * to a DeviceServer. Each started activity is taken from the previous one's shadow with next().
 * Bound services are registered on the application's shadow so bindService returns them.
 */
package com.norronor.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.weather.WeatherSearch
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.ui.map.GeneralMapActivity
import com.norronor.library_amap.ui.map.navi.NaviActivity
import com.norronor.library_amap.ui.map.search.MapSearchActivity
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.app.ui.SplashActivity
import com.norronor.app.ui.tab.MainTabActivity
import com.norronor.app.ui.user.login.SignInActivity
import com.yunmoxx.store.mqtt.MqttService
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.ServerSocket
import java.util.Properties

/**
 * The start command (README): runs the app from its launcher with the server stand-in on loopback,
 * steps through it as a user would (privacy, sign-in by SMS code, main shell) on the input the run
 * gives, and saves what the screen shows as PNG files in target/start/.
 * Then the route map: a search result becomes the end, a route is picked and simulated navigation runs.
 * Input: -Dstart.phone (default 13800000000), -Dstart.city (default 杭州市), -Dstart.place (the
 * place searched for the route's end, default 西湖; the run puts it 3 km north-east of the fix).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTour {
    /**
     * mkdirs creates the folder if it is missing and leaves an existing one alone.
     */
    private val out = File("target/start").apply { mkdirs() }
    /**
     * This number prefixes each file name so the screens sort in the order they were taken.
     */
    private var shot = 0

    @Test
    fun launchSignInAndMainShell() {
        val phone = System.getProperty("start.phone", "13800000000")
        val city = System.getProperty("start.city", "杭州市")
        val server = AppServer()
        // Port 0 lets the server pick a free port. The app reads its base URL from app.host.
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        val broker = Server()
        // A free port is found by opening and closing a socket, then given to the broker.
        val mqttPort = ServerSocket(0).use { it.localPort }
        broker.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1"); setProperty("port", mqttPort.toString())
            // Websockets and persistence are off, so the broker keeps only in-memory state and
            // writes no files.
            setProperty("websocket_port", "disabled"); setProperty("persistence_enabled", "false")
        }))
        System.setProperty("mqtt.host", "tcp://127.0.0.1:$mqttPort")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Idling lets the privacy dialog show before the shot.
            idle()
            snap(splash, "launch-privacy")
            // Clicks confirm on the newest dialog fragment, so splash can move on to sign-in.
            dialog(splash).requireView().findViewById<View>(R.id.confirmDialogConfirm).performClick()

            // Built from the intent splash started, so the activity gets that intent's extras.
            val signIn = Robolectric.buildActivity(SignInActivity::class.java, next(splash)).setup().get()
            signIn.findViewById<EditText>(R.id.etPhone).setText(phone)
            signIn.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
            snap(signIn, "sign-in-phone")
            signIn.findViewById<View>(R.id.btnNext).performClick()
            // The server must hold a code and the code row must be showing before the digits are
            // typed.
            waitFor { server.smsCode(phone) != null && signIn.findViewById<View>(R.id.llCode).isShown }
            val code = server.smsCode(phone)!!
            val boxes = listOf(R.id.etCode1, R.id.etCode2, R.id.etCode3, R.id.etCode4)
            // One character per box, so the code must be at least four characters long.
            boxes.forEachIndexed { i, id -> signIn.findViewById<EditText>(id).setText(code[i].toString()) }
            snap(signIn, "sign-in-code")

            // the user grants location; the run hands the location stand-in a fix and the weather
            shadowOf(AppDroid.instance).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
            // Weather for the city is put in before the main screen asks for it.
            WeatherSearch.putLiveWeather(city, "晴", "18")
            // The location client hands out this location next.
            AMapLocationClient.setNextLocation(AMapLocation().apply {
                province = "浙江省"; this.city = city; district = "西湖区"; address = "浙江省${city}西湖区文三路"
                latitude = 30.27; longitude = 120.13
            })
            // The main screen shows this data. The mood title is waited on below.
            server.addUnreadMessage(phone)
            server.addMood(null, "${city}·晴", "今天适合骑行")
            // the host's part: MqttService is bound and started as Android would
            val app = AppDroid.instance
            // The service is only created here. Its start is delivered by hand once the main
            // screen makes it.
            val mqtt = Robolectric.buildService(MqttService::class.java).create().get()
            val bind = Intent(app, MqttService::class.java)
            // bindService for this intent now returns the service's own binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                ComponentName(app, MqttService::class.java), mqtt.onBind(bind))
            // the Serve tab's part: the user's vehicles on the server, the link service bound
            server.putDevice("v1", "VC1", "Moto X1", "vehicle", "VEHICLE")
            // Two vehicles. The Serve tab is expected to show the first one's name.
            server.putDevice("v2", "VC2", "Moto S2", "vehicle", "VEHICLE")
            val comm = Robolectric.buildService(CommunicationService::class.java).create().get()
            val commBind = Intent(app, CommunicationService::class.java)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(commBind,
                ComponentName(app, CommunicationService::class.java), comm.onBind(commBind))
            val main = Robolectric.buildActivity(MainTabActivity::class.java, next(signIn)).setup().get()
            idle()
            // Delivers the start the main screen made, if any, to the MQTT service.
            shadowOf(app).nextStartedService?.let { mqtt.onStartCommand(it, 0, 1) }
            waitFor { main.findViewById<android.widget.TextView>(R.id.tvMoodTitle).text.isNotEmpty() }
            snap(main, "main-shell")
            main.findViewById<View>(R.id.mainTabMine).performClick()
            // The Mine tab shows the signed-in phone number as the nickname.
            waitFor { main.findViewById<android.widget.TextView>(R.id.tvNickName).text == phone }
            snap(main, "main-shell-mine")
            main.findViewById<View>(R.id.mainTabServe).performClick()
            waitFor { main.findViewById<android.widget.TextView>(R.id.tvVehicleName).text == "Moto X1" }
            snap(main, "serve-tab-vehicles")

            // The route map, started as the Serve tab's map-navigation module starts it.
            val place = System.getProperty("start.place", "西湖")
            // One result for the place, north-east of the location given earlier.
            PoiSearch.putPois(place, listOf(PoiItem("P1", LatLonPoint(30.29, 120.15), place, "${city}${place}").apply {
                provinceName = "浙江省"; cityName = city }))
            // The navigation mode is set before the map activity is started.
            MapService.INSTANCE.setMapNaviTypeEnum(MapNaviTypeEnum.PreNavi)
            // This records a start intent on main, which next(main) then takes.
            GeneralMapActivity.start(main)
            val map = Robolectric.buildActivity(GeneralMapActivity::class.java, next(main)).setup().get()
            idle()
            snap(map, "route-map-located")
            val points = map.findViewById<androidx.recyclerview.widget.RecyclerView>(com.norronor.library_amap.R.id.rvPoint)
            // Tapping row 1 of the point list starts the search for a result.
            tap(points, 1)
            val pick = shadowOf(map).nextStartedActivityForResult
            // Removes the same start from the plain list, so the later next(map) finds the
            // navigation start instead of this one.
            shadowOf(map).nextStartedActivity // the same start, in the plain list too
            val search = Robolectric.buildActivity(MapSearchActivity::class.java, pick.intent).setup().get()
            search.findViewById<EditText>(com.norronor.library_amap.R.id.etKeyword).setText(place)
            idle()
            snap(search, "route-search")
            // Tapping the first result sets the search activity's result.
            tap(search.findViewById(com.norronor.library_amap.R.id.rvSearch), 0)
            // The search result is delivered back to the map the way onActivityResult would
            // receive it.
            shadowOf(map).receiveResult(pick.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
            idle()
            snap(map, "route-planned")
            // Row 1 of the route list is the second route.
            tap(map.findViewById(com.norronor.library_amap.R.id.rvRoute), 1)
            snap(map, "route-picked")
            // the user allows background location, which navigation asks for on the first start
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            map.findViewById<View>(com.norronor.library_amap.R.id.btnSimulate).performClick()
            val navi = Robolectric.buildActivity(NaviActivity::class.java, next(map)).setup().get()
            // 30 s of looper time let the simulated navigation advance.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
            snap(navi, "navigation-simulated")
            snap(map, "route-map-navigating")
            navi.finish()
            map.finish()

            // A device's detail screen. Nothing in the build opens it yet (the Serve tab is not in
            // the build): start it as that tab does, for a device the server lists, and link it over
            // Wi-Fi to the device stand-in, whose address the device's dashboard gives.
            val stand = com.motuofans.device.DeviceServer()
            server.putDevice("dev1", "DC1", "Dashboard", "dashboard", "DEVICE").apply {
                put("wifi", true); put("wifiIp", "127.0.0.1"); put("wifiPort", stand.start(0).toString())
            }
            // Three run parameters, each using its name as its code.
            listOf("speed", "rpm", "oil").forEach { server.putDeviceParam("dev1", "run", it, it, "1", "") }
            server.putDeviceModule("dev1", "serve_device_module_cast_navi", "Cast navigation")
            // Saves a Wi-Fi config for dev1, which the detail screen uses to link the device.
            com.norronor.app.util.DeviceSharedPreferenceManager.getInstance().putDeviceWifiConfig(
                com.norronor.app.model.bean.DeviceWifiConfig("dev1", "DC1", "SmartVA-01", "12345678", "02:00:00:00:00:01"))
            // the phone is on the device's Wi-Fi
            val wifi = app.getSystemService(android.net.wifi.WifiManager::class.java)
            wifi.isWifiEnabled = true
            // Returns the connectivity manager and the network handed to the new callback below.
            val (cm, network) = com.norronor.library_amap.joinDeviceWifi(app)
            // the host's part: the screen binds the notification link service too
            val notifyService = Robolectric.buildService(com.norronor.comunication.ble.notify.BLENotifyService::class.java).create().get()
            val notifyBind = Intent(app, notifyService.javaClass)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(notifyBind,
                ComponentName(app, notifyService.javaClass), notifyService.onBind(notifyBind))
            val detailScreen = com.norronor.app.ui.serve.home.device.detail.ServeDeviceDetailActivity::class.java
            com.norronor.app.ui.serve.home.device.detail.ServeDeviceDetailActivity.start(main, "dev1", "dev1", "Dashboard", null,
                "dashboard", "run", com.norronor.app.model.enums.DashBoardTypeEnum.SingleDevice)
            val detail = Robolectric.buildActivity(detailScreen, next(main)).setup().get()
            // generateSequence stops at the first null, so every started service is drained. Only
            // CommunicationService starts reach its onStartCommand.
            generateSequence { shadowOf(app).nextStartedService }.filter { it.component == commBind.component }.forEach { comm.onStartCommand(it, 0, 1) }
            waitFor { detail.findViewById<View>(R.id.ivWifiState)?.isShown == true }
            // The callbacks registered so far are saved, so the one the click adds can be told
            // apart.
            val callbacks = cm.networkCallbacks.toSet()
            detail.findViewById<View>(R.id.ivWifiState).performClick()
            waitFor { (cm.networkCallbacks - callbacks).isNotEmpty() }
            (cm.networkCallbacks - callbacks).single().onAvailable(network)
            // The link counts as made when the app's live data names dev1 and the DeviceServer
            // reports a link.
            waitFor { com.norronor.app.model.observable.DeviceWifiConnectedLiveData.value == "dev1" && stand.isLinked }
            snap(detail, "device-detail-wifi-connected")
            detail.finish()
            stand.stop()
            println("start: screens saved in ${out.absolutePath}")
            main.finish()
        } finally {
            // Stopping in finally closes both servers even when a step fails.
            server.stop()
            broker.stopServer()
        }
    }

    /**
     * Runs everything queued on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A finger's tap on a list row. */
    private fun tap(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        // Only laid-out rows are found. A row off screen gives null, and the !! throws.
        val row = list.layoutManager!!.findViewByPosition(position)!!
        // Down and up share one down time, with the up 50 ms later, which makes a short tap.
        val t = android.os.SystemClock.uptimeMillis()
        // The touch lands 5 px inside the row's top-left corner so it hits that row.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, row.left + 5f, row.top + 5f, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, row.left + 5f, row.top + 5f, 0))
        idle()
    }

    /**
     * Makes up to 500 rounds of idle, check and 10 ms sleep, about 5 s plus idle time, and then
     * fails.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            idle()
            // The condition is checked after idling, so work just posted has already run.
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("the app did not get there")
    }

    /**
     * Waits until from has started an activity, then takes and removes that intent.
     */
    private fun next(from: Activity) =
        run { waitFor { shadowOf(from).peekNextStartedActivity() != null }; shadowOf(from).nextStartedActivity }

    /**
     * Returns the most recently added dialog fragment. last() throws if there is none.
     */
    private fun dialog(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()

    /** Draws the activity's window, with any dialog window centred over it, into a PNG. */
    private fun snap(activity: FragmentActivity, name: String) {
        idle()
        val root = activity.window.decorView
        // The bitmap is sized to the decor view. createBitmap throws on a zero width or height, so
        // the window must be laid out first.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .mapNotNull { it.dialog?.window?.decorView }.forEach { dv ->
                canvas.drawColor(Color.argb(128, 0, 0, 0))
                canvas.save()
                // Centres the dialog: a 1080 px wide window and an 800 px wide dialog shift it 140
                // px.
                canvas.translate((root.width - dv.width) / 2f, (root.height - dv.height) / 2f)
                dv.draw(canvas)
                canvas.restore()
            }
        // Gives names like 03-sign-in-code.png. Two digits keep up to 99 files in order.
        File(out, "%02d-%s.png".format(++shot, name)).outputStream().use {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
