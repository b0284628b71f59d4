/*
 * Checks MapService initialisation against a MockWebServer that app.host points at. After init,
 * the device config, the BLE name check and the stored BLE UUID are in place, and every TestModel
 * request carries signing headers. setUp clears MapService.context and YMLogUtils.logFile so each
 * test starts uninitialised. The logging test relies on that to see the difference before and
 * after init.
 */
package com.norronor.library_amap.service

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.api.TestModel
import com.norronor.app.base.api.await
import com.norronor.common.DeviceConfig
import com.norronor.library_amap.common.OpenSdkConstants
import com.norronor.util.YMLogUtils
import com.norronor.util.YMSharedPreferenceManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigInteger
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapServiceTest {
    private val server = MockWebServer()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The mock server's base URL goes through the app.host property, so TestModel calls in
        // these tests reach this server.
        System.setProperty("app.host", server.url("/").toString())
        MapService.context = null
        YMLogUtils.logFile = null
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * %032x left-pads the digest with zeros to 32 hex digits, and BigInteger(1, …) keeps the value
     * positive. Without those, a digest whose first byte is below 0x10 would print shorter than
     * the header.
     */
    private fun md5(s: String) =
        String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())))

    // Init installs the headers and the prefs; every request is signed, and
    // carries Authorization only while a token is stored
    @Test
    fun initSignsEveryRequest() {
        MapService.INSTANCE.init(app, "key")
        assertEquals(8200, DeviceConfig.getInstance().wifiSocketConfig.port)
        assertTrue(DeviceConfig.verifyDeviceBleName("SmartVA-01"))
        assertEquals("0000FEE0-0000-1000-8000-00805f9b34fb",
            YMSharedPreferenceManager.instance.getBleUUIDConfig()!!.serviceUuid)

        // One response is queued for each of the two calls below, before and after a token is
        // stored.
        repeat(2) { server.enqueue(MockResponse().setBody("""{"success":true}""")) }
        await(TestModel().apply { call() }.result)
        val anonymous = server.takeRequest()
        val timestamp = anonymous.getHeader("API-TIMESTAMP")!!
        assertEquals("Android", anonymous.getHeader("API-DEVICE"))
        // The signature is the MD5 of the timestamp header, "Android" and the salt joined in that
        // order, so it has to be rebuilt from the timestamp this request actually sent.
        assertEquals(md5(timestamp + "Android" + "API_SIGN_SALT_PLACEHOLDER"), anonymous.getHeader("API-SIGN"))
        assertNull(anonymous.getHeader("Authorization"))

        YMSharedPreferenceManager.instance.putString(OpenSdkConstants.KEY_APP_TOKEN, "token-1")
        await(TestModel().apply { call() }.result)
        assertEquals("token-1", server.takeRequest().getHeader("Authorization"))
    }

    // Before init only the flag is set; after init the log file is created and written
    @Test
    fun setLogEnableBeforeAndAfterInit() {
        // Before init there is no log file yet, so enabling only sets isPrint.
        MapService.setLogEnable(true)
        assertTrue(YMLogUtils.isPrint)
        assertNull(YMLogUtils.logFile)

        MapService.INSTANCE.init(app, "key")
        // setLogEnable is called again after init because the log file is created only once
        // MapService has a context.
        MapService.setLogEnable(true)
        assertEquals("ym_sdk.log", YMLogUtils.logFile.name)
        assertTrue(YMLogUtils.logFile.readText().contains("MapService: sdk init start"))

        MapService.setLogEnable(false)
        assertFalse(YMLogUtils.isPrint)
    }
}
