/*
 * Exercises MainTabActivity, the tabbed shell, under Robolectric against a local AppServer: tab
 * badges and Back, location and weather, the version check with its download and install, and
 * binding of MqttService. setUp points the app at the server, stores the phone, sets the shared
 * MQTT flag to false, resets the FileProvider and fakes storage. Screens are started through
 * start, so tearDown can destroy every one of them. idle pumps the main looper while the server
 * answers on its own thread. signIn fetches a real token over HTTP and must run before any screen
 * that needs it starts.
 */
package com.norronor.app.ui.tab

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.weather.WeatherSearch
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.inf.IEntity
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.amap.common.MqttTopics
import com.norronor.app.base.model.CommonModel
import com.norronor.app.common.Constants
import com.norronor.app.model.observable.CartNumberLiveData
import com.norronor.app.model.observable.LocationLiveData
import com.norronor.app.model.observable.MessageNewLiveData
import com.norronor.app.model.observable.NotifyBindMqttLiveData
import com.norronor.app.ui.resetFileProvider
import com.norronor.app.ui.waitFor
import com.norronor.app.ui.tab.update.VersionUpdateDialog
import com.norronor.library_amap.common.OpenSdkConstants
import com.norronor.library_amap.service.MapService
import com.norronor.util.YMSharedPreferenceManager
import com.yunmoxx.store.mqtt.MqttService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import support.mqtt.core.topic.MqttSubscriptions
import support.mqtt.core.topic.TopicSubscription

@RunWith(RobolectricTestRunner::class)
class MainTabActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = AppServer()
    private val phone = "13800000000"
    /**
     * Holds every controller that start creates, for tearDown to destroy; a test that destroys one
     * itself removes it from here first.
     */
    private val started = mutableListOf<ActivityController<MainTabActivity>>()

    @Before
    fun setUp() {
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        MapService.INSTANCE.init(app, "key")
        // signIn uses the same phone, and mqttBindAndRelease expects this stored value back as the
        // MQTT clientId.
        app.getSharedPreferences("local_storage", Context.MODE_PRIVATE).edit().putString("key_phone", phone).commit()
        // NotifyBindMqttLiveData is a singleton, so starting at false keeps an earlier test's true
        // from binding MqttService as soon as a screen starts.
        NotifyBindMqttLiveData.value = false
        com.norronor.app.ui.bindCommunicationService()
        resetFileProvider()
        // room for the update's package, and storage mounted (Aria logs a failed download there)
        ShadowStatFs.registerStats(app.filesDir, 100, 100, 100)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() {
        server.stop()
        // The subscription and listener registries are static; without clearing, the next test
        // would see the previous test's topics and listeners.
        MqttSubscriptions.subscriptions.clear()
        MqttSubscriptions.listeners.clear()
        // the LiveData singletons outlive a test: destroyed screens stop observing them
        started.forEach { it.pause().stop().destroy() }
    }

    private fun start(): ActivityController<MainTabActivity> =
        Robolectric.buildActivity(MainTabActivity::class.java).setup().also { started.add(it); idle() }

    /** Runs the main looper while the server answers on its own thread. */
    private fun idle(until: () -> Boolean = { true }) {
        // Runs at most 300 rounds with a 10 ms sleep, about three seconds in all, and returns as
        // soon as until holds; the default condition returns after one round. On timeout it simply
        // returns and leaves the next assertion to fail.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    private fun signIn() {
        val http = OkHttpClient()
        val host = System.getProperty("app.host")
        // send-code takes the phone as a query parameter with an empty body. The response is
        // closed unread, because the test reads the code from the server instead.
        http.newCall(Request.Builder().url("${host}api/auth/send-code?phone=$phone")
            .post(ByteArray(0).toRequestBody()).build()).execute().close()
        val body = """{"phone":"$phone","code":"${server.smsCode(phone)}"}""".toRequestBody("application/json".toMediaType())
        val answer = http.newCall(Request.Builder().url("${host}api/auth/sign-in").post(body).build()).execute()
        // The token is cut out of the JSON body with a regex, and !! fails here when no token came
        // back.
        val token = Regex("\"token\":\"([^\"]+)\"").find(answer.body!!.string())!!.groupValues[1]
        // The app reads its token from KEY_APP_TOKEN, so requests made by screens started
        // afterwards carry this session.
        YMSharedPreferenceManager.instance.putString(OpenSdkConstants.KEY_APP_TOKEN, token)
    }

    private fun pressBack(activity: MainTabActivity) {
        // A down event and an up event together make one Back press, as a hardware key would
        // deliver it.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun badge(activity: MainTabActivity, id: Int) = activity.findViewById<TextView>(id)

    /**
     * Looks the dialog up by its class's simple name as tag; null means none is showing, including
     * after it was dismissed.
     */
    private fun versionDialog(activity: MainTabActivity) =
        activity.supportFragmentManager.findFragmentByTag(VersionUpdateDialog::class.java.simpleName) as DialogFragment?

    /** The installer's intents among those the activity started since last asked. */
    private fun installs(activity: MainTabActivity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.action == Intent.ACTION_VIEW }.toList()

    // Tabs, unread badge from the server on resume, cart badge, tab selection, double Back
    @Test
    fun tabShellBadgesAndBack() {
        signIn()
        // Three unread messages on the server should show as the text 3 once the badge becomes
        // visible.
        repeat(3) { server.addUnreadMessage(phone) }
        val controller = start()
        val activity = controller.get()
        idle { badge(activity, R.id.tvMessageCount).visibility == View.VISIBLE }
        assertEquals("3", badge(activity, R.id.tvMessageCount).text.toString())
        assertTrue(activity.findViewById<View>(R.id.mainTabHome).isSelected)

        // 120 is above 99, so the cart badge reads 99+; posting 0 afterwards hides it.
        CartNumberLiveData.postValue(120)
        idle()
        assertEquals("99+", badge(activity, R.id.tvCartNum).text.toString())
        CartNumberLiveData.postValue(0)
        idle()
        assertEquals(View.GONE, badge(activity, R.id.tvCartNum).visibility)

        activity.findViewById<View>(R.id.mainTabMine).performClick()
        assertTrue(activity.findViewById<View>(R.id.mainTabMine).isSelected)
        assertFalse(activity.findViewById<View>(R.id.mainTabHome).isSelected)
        // tabIndex 0 selects Home, and an intent without tabIndex selects Serve.
        controller.newIntent(Intent(activity, MainTabActivity::class.java).putExtra("tabIndex", 0))
        assertTrue(activity.findViewById<View>(R.id.mainTabHome).isSelected)
        controller.newIntent(Intent(activity, MainTabActivity::class.java))
        assertTrue(activity.findViewById<View>(R.id.mainTabServe).isSelected)

        // The first Back only shows a toast and keeps the activity; the second, right after it,
        // finishes the activity.
        pressBack(activity)
        assertEquals(app.getString(R.string.home_back_tips), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        pressBack(activity)
        idle()
        assertTrue(activity.isFinishing)
    }

    // With location granted, a fix reaches Constants and LocationLiveData and the city's
    // live weather is looked up; an error fix changes nothing
    @Test
    fun locationFixAndWeather() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Both globals start cleared, so the error result's effect can be checked as no change
        // from null and false.
        Constants.curLocationCity = null
        LocationLiveData.value = false
        // Live weather is stubbed for the city of the good location result, the only source for
        // the weather values checked below.
        WeatherSearch.putLiveWeather("杭州市", "晴", "21")
        start()

        // A non-zero errorCode marks a failed location result; its city must reach neither
        // Constants nor LocationLiveData.
        AMapLocationClient.setNextLocation(AMapLocation().apply { errorCode = 12; errorInfo = "no fix"; city = "宁波市" })
        idle()
        assertNull(Constants.curLocationCity)
        assertFalse(LocationLiveData.value!!)

        AMapLocationClient.setNextLocation(AMapLocation().apply {
            province = "浙江省"; city = "杭州市"; district = "西湖区"; address = "浙江省杭州市西湖区文三路"
            latitude = 30.27; longitude = 120.13
        })
        idle()
        assertEquals("杭州市", Constants.curLocationCity)
        // The expected address is the full address with the province prefix removed.
        assertEquals("杭州市西湖区文三路", Constants.curLocationAddress)
        assertTrue(LocationLiveData.value!!)
        assertEquals("晴", Constants.curCityWeather)
        assertEquals("21", Constants.curCityTemperature)
    }

    // A newer server version opens the update dialog (forced: not cancellable), whose
    // update downloads the package and installs it; a version not above the installed 1.0.4 or a
    // non-numeric one opens none
    @Test
    fun versionCheck() {
        // 1.2.0 is above the installed 1.0.4. The third argument makes the update forced, shown as
        // a dialog that cannot be cancelled and has no cancel button.
        server.setVersion("1.2.0", "v1.2.0", true)
        val activity = start().get()
        idle { versionDialog(activity) != null }
        val dialog = versionDialog(activity)!!
        assertFalse(dialog.isCancelable)
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.tvVersionCancel).visibility)
        // update: Aria downloads the package (the server holds it half-way), its progress reaches
        // the dialog, and the downloaded file goes to the installer through the FileProvider
        server.holdPackage(true)
        dialog.requireView().findViewById<View>(R.id.tvVersionUpdate).performClick()
        val progress = dialog.requireView().findViewById<ProgressBar>(R.id.pbVersionProgress)
        assertEquals(View.VISIBLE, progress.visibility)
        waitFor { progress.progress in 1..99 }
        server.holdPackage(false)
        val started = mutableListOf<Intent>()
        // installs drains the started queue on every call, so each result is collected into
        // started until an intent appears.
        waitFor { started.addAll(installs(activity)); started.isNotEmpty() }
        val install = started.single()
        assertEquals("application/vnd.android.package-archive", install.type)
        // The package is handed to the installer as a content URI under the FileProvider's files
        // path, not as a raw file path.
        assertEquals("content://com.motuofans.app.android7.fileprovider/files/update.apk", install.data.toString())
        // The downloaded file's first line names the version it holds.
        assertEquals("motuofans 1.2.0", activity.filesDir.resolve("update.apk").readLines()[0])
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertNull(versionDialog(activity))

        // 0.5 is lower than the installed version, 1.0.4 is equal to it and beta is not numeric.
        // Each must still answer successfully yet open no dialog.
        for (version in listOf("0.5", "1.0.4", "beta")) {
            server.setVersion(version, version, false)
            val other = start().get()
            // Waiting for versionLiveData shows the check has finished, so the absence of a dialog
            // does not just mean the answer is still pending.
            val answer = ViewModelProvider(other)[CommonModel::class.java].versionLiveData
            idle { answer.value != null }
            assertTrue(answer.value!!.isSuccess)
            assertNull(versionDialog(other))
        }
    }

    // A package missing on the server (the server now offers 1.3.0) fails the download:
    // no install
    @Test
    fun updateDownloadFails() {
        server.setVersion("1.2.0", "v1.2.0", false)
        val activity = start().get()
        idle { versionDialog(activity) != null }
        // Once the dialog is open, the server switches to 1.3.0, so the 1.2.0 package the dialog
        // requests is no longer served.
        server.setVersion("1.3.0", "v1.3.0", false)
        versionDialog(activity)!!.requireView().findViewById<View>(R.id.tvVersionUpdate).performClick()
        val path = activity.filesDir.resolve("update.apk").path
        // The task is found in Aria's list by its target path and polled until it reports
        // STATE_FAIL.
        waitFor { Aria.download(activity).taskList?.firstOrNull { it.filePath == path }?.state == IEntity.STATE_FAIL }
        assertTrue(installs(activity).isEmpty())
        // A failed download leaves the dialog open.
        assertNotNull(versionDialog(activity))
    }

    // True binds MqttService and starts it with the stored phone as client id; a message
    // refreshes the unread count and is posted; false stops and unbinds it (topics are read fresh)
    @Test
    fun mqttBindAndRelease() {
        signIn() // the unread queries then get no 401, whose sign-out would release the session
        val service = bindableMqttService()
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false) // as Android: unbinding disconnects nothing
        start()

        MqttTopics.INSTANCE.topic_updateLocation // loaded before the user is stored
        app.getSharedPreferences("local_storage", Context.MODE_PRIVATE).edit().putString("key_im_user_id", "7").commit()
        NotifyBindMqttLiveData.value = true
        idle()
        // The last started service is the one from this bind, and its clientId extra must be the
        // phone stored in setUp.
        val started = generateSequence { shadowOf(app).nextStartedService }.last()
        assertEquals(phone, started.getStringExtra("clientId"))
        // The chat topic is the stored user's, whenever MqttTopics was loaded
        assertEquals(listOf("motorfans/im_room/member/7/message/asyn"),
            MqttSubscriptions.subscriptions.map { (it as TopicSubscription).topic })
        // The single registered listener is called directly with a message on an arbitrary topic,
        // the way an incoming broker message would reach it.
        MqttSubscriptions.listeners.single()("t", MqttMessage("hi".toByteArray()))
        idle()
        assertEquals("hi", MessageNewLiveData.value)

        NotifyBindMqttLiveData.value = false
        idle()
        // Releasing makes the service stop itself and unbinds exactly one connection.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)

        // signed in again (another user): bound and started anew, with that user's topic only
        app.getSharedPreferences("local_storage", Context.MODE_PRIVATE).edit().putString("key_im_user_id", "8").commit()
        NotifyBindMqttLiveData.value = true
        idle()
        assertEquals(phone, generateSequence { shadowOf(app).nextStartedService }.last().getStringExtra("clientId"))
        assertEquals(listOf("motorfans/im_room/member/8/message/asyn"),
            MqttSubscriptions.subscriptions.map { (it as TopicSubscription).topic })
        // Still a single listener, so the first session's listener was not left registered.
        assertEquals(1, MqttSubscriptions.listeners.size)
        NotifyBindMqttLiveData.value = false
        idle()
    }

    // Leaving the main shell while the broker is unreachable: the session never connected,
    // so it has no topics to unsubscribe, and the shell closes
    @Test
    fun leaveWithBrokerUnreachable() {
        // Binding a ServerSocket to port 0 and then closing it yields a local port that nothing
        // listens on, so connecting to the broker fails.
        System.setProperty("mqtt.host", "tcp://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}")
        val service = bindableMqttService()
        val controller = start()
        NotifyBindMqttLiveData.value = true
        idle()
        // The shell's start intent is handed to the service directly so it makes its connection
        // attempt.
        service.onStartCommand(generateSequence { shadowOf(app).nextStartedService }.last(), 0, 1)
        // destroy returns the controller, so it is removed from started and tearDown does not
        // destroy it a second time.
        started.remove(controller.pause().stop().destroy())
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Clearing the property keeps later tests in the same JVM off the unreachable port.
        System.clearProperty("mqtt.host")
    }

    /** An MqttService that the shell's bind gets, as Android would hand it. */
    private fun bindableMqttService(): MqttService {
        // Registers this created instance's onBind binder for the MqttService intent. The shell's
        // bindService then connects to this very object, and the test can check that it stopped
        // itself.
        val service = Robolectric.buildService(MqttService::class.java).create().get()
        val intent = Intent(app, MqttService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
            ComponentName(app, MqttService::class.java), service.onBind(intent))
        return service
    }
}
