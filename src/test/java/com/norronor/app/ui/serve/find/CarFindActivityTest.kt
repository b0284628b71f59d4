/*
 * Drives the car finder screen under Robolectric against a local HTTP server started on a free
 * port. Before each test it signs in over real HTTP: it asks for a code, reads that code back from
 * the server, signs in, and stores the returned token and the phone so the screen's own requests
 * carry them. It then opens the screen with a vehicle id and an equipment code. One test follows
 * the success path from the server's car position and a fixed user location to the navigation
 * intent; the other uses an unknown code with GPS switched off. Teardown closes the opened screen,
 * stops the server and resets MapService's navigation type, because that state is shared across
 * tests.
 */
package com.norronor.app.ui.serve.find

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapView
import com.amap.api.services.core.PoiItem
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.common.Constants
import com.norronor.app.ui.serve.home.device.detail.tbox.find.CarFindActivity
import com.norronor.app.ui.waitFor
import com.norronor.library_amap.model.enums.MapNaviTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.ui.map.GeneralMapActivity
import com.norronor.util.YMSharedPreferenceManager
import com.norronor.library_amap.common.OpenSdkConstants
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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

@RunWith(RobolectricTestRunner::class)
class CarFindActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = AppServer()
    private val phone = "13800000000"
    /**
     * Holds the controller of the screen a test opened, so tearDown can close it; it stays null
     * when no screen was opened, and the safe calls then skip the close.
     */
    private var controller: ActivityController<CarFindActivity>? = null

    @Before
    fun setUp() {
        // Port 0 lets the server pick a free port; URLs below are built by appending paths
        // straight to this value, which is why it ends in a slash.
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        MapService.INSTANCE.init(app, "key")
        // GPS is on by default so the location check passes; the error test turns it off again.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val http = OkHttpClient()
        val host = System.getProperty("app.host")
        // This call has to come first, because smsCode(phone) on the next line reads the code that
        // this request made the server issue.
        http.newCall(Request.Builder().url("${host}api/auth/send-code?phone=$phone").post(ByteArray(0).toRequestBody()).build()).execute().close()
        val body = """{"phone":"$phone","code":"${server.smsCode(phone)}"}""".toRequestBody("application/json".toMediaType())
        val answer = http.newCall(Request.Builder().url("${host}api/auth/sign-in").post(body).build()).execute()
        // The token is taken from the raw JSON with a regex; the !! make setup fail at once if
        // sign-in returned no body or no token.
        YMSharedPreferenceManager.instance.putString(OpenSdkConstants.KEY_APP_TOKEN,
            Regex("\"token\":\"([^\"]+)\"").find(answer.body!!.string())!!.groupValues[1])
        LocalStorage.putString("key_phone", phone)
        // Cleared so a location cached by an earlier test cannot be used in place of the one this
        // test supplies.
        Constants.curLocationLatitude = null
        Constants.curLocationLongitude = null
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        server.stop()
        MapService.mapNaviTypeEnum = MapNaviTypeEnum.CastNavi
    }

    /**
     * Takes the screen through create, start and resume via setup(); vehicleId is always V1 and
     * only the equipment code changes between tests.
     */
    private fun open(code: String): CarFindActivity {
        controller = Robolectric.buildActivity(CarFindActivity::class.java,
            Intent(app, CarFindActivity::class.java).putExtra("vehicleId", "V1").putExtra("equipmentCode", code)).setup()
        return controller!!.get()
    }

    // The car's position from the server and the user's fix are shown; navigation
    // registers the device and opens the route map from the user to the car
    @Test
    fun findTheCarAndNavigate() {
        server.putDevicePosition("T1", 30.28, 120.12, "文一路停车场")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The next location the client will report; latitude 30.25 is checked later as both the
        // user marker and the route start, apart from the car's 30.28.
        AMapLocationClient.setNextLocation(AMapLocation().apply { latitude = 30.25; longitude = 120.15; address = "文三路" })
        val activity = open("T1")
        val info = activity.findViewById<TextView>(R.id.tvMapInfo)
        // The car position arrives asynchronously, so the text is polled until it holds the place
        // name, and only then is the exact formatted string compared.
        waitFor(300) { info.text.contains("文一路停车场") }
        assertEquals(activity.getString(R.string.car_find_car_address, "文一路停车场"), info.text)
        val map = activity.findViewById<MapView>(R.id.mapView).map
        // Markers are told apart by latitude alone: 30.28 is the car and 30.25 is the user.
        assertTrue(map.mapScreenMarkers.any { it.position.latitude == 30.28 })
        assertTrue(map.mapScreenMarkers.any { it.position.latitude == 30.25 })
        activity.findViewById<View>(R.id.btnNavi).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(GeneralMapActivity::class.java.name, next.component!!.className)
        // The route runs from the user, whose start latitude is 30.25, to the car, whose end point
        // is titled with the server's place name.
        assertEquals("文一路停车场", next.getParcelableExtra<PoiItem>("end")!!.title)
        assertEquals(30.25, next.getParcelableExtra<PoiItem>("start")!!.latLonPoint.latitude, 1e-9)
        // Navigating also registers the equipment code with MapService as the device id and the
        // signed-in phone as the terminal name.
        assertEquals("T1", MapService.INSTANCE.deviceId)
        assertEquals(phone, MapService.INSTANCE.terminalName)
    }

    // Error path: an unknown device gives the server's message; with the location
    // service off a dialog asks for it, there is no fix, and navigation does nothing
    @Test
    fun unknownDeviceToastsAndNoFixNoNavigation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The permission is granted but the GPS provider is off, so the screen shows its confirm
        // dialog and gets no location.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = open("NONE")
        // Exactly one ConfirmDialog must be attached right after setup, before any waiting.
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<com.norronor.app.base.dialog.ConfirmDialog>().size)
        waitFor(300) { ShadowToast.getTextOfLatestToast() != null }
        // The toast carries the server's error text for the unknown code NONE.
        assertEquals("no such device", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.btnNavi).performClick()
        // null from nextStartedActivity means the tap started nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
