/*
 * Tests AppModel.launch through a small TestModel: a Retrofit call runs off the main thread and
 * its InfoResult reaches a LiveData. The tests cover success, network failure, HTTP 401 and host
 * switching. Two MockWebServers serve as the default host and the test host, and their URLs go
 * into the app.host and app.host.test system properties before any model is built. The test
 * registers itself on the default EventBus to collect Message events. tearDown restores the static
 * IP_DEFAULT_STATE flag so a flip cannot carry into later tests.
 */
package com.norronor.app.base.api

import android.app.Application
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.robolectric.RuntimeEnvironment
import com.norronor.app.base.framework.InfoResult
import com.norronor.library_amap.service.MapService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.http.GET

interface TestApi {
    @GET("api/test")
    suspend fun test(): InfoResult<String>
}

class TestModel : AppModel() {
    val result = MutableLiveData<InfoResult<String>>()
    /**
     * launch receives result as the LiveData that gets the InfoResult of the block, and create
     * builds TestApi on the host currently configured.
     */
    fun call() = launch(result) { create(TestApi::class.java).test() }
}

/** Waits for the network thread, running the main looper, until the LiveData has a value. */
fun <T> await(live: LiveData<T>): T {
    // Allows up to 500 rounds of 10 ms, about five seconds. Each round first runs pending
    // main-looper tasks, so a value handed to the main thread by the network thread can land
    // before it is read.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        live.value?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no value posted")
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppModelTest {
    private val server = MockWebServer()
    private val testServer = MockWebServer()
    private val messages = mutableListOf<Message>()

    @Subscribe
    fun onMessage(msg: Message) {
        messages.add(msg)
    }

    @Before
    fun setUp() {
        System.setProperty("app.host", server.url("/").toString())
        System.setProperty("app.host.test", testServer.url("/").toString())
        MapService.INSTANCE.init(RuntimeEnvironment.getApplication(), "key")
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        AppModel.IP_DEFAULT_STATE = true
        server.shutdown()
        testServer.shutdown()
    }

    // The parsed envelope reaches the LiveData
    @Test
    fun launchPostsParsedResult() {
        server.enqueue(MockResponse().setBody("""{"code":"0","msg":"ok","success":true,"data":"hello"}"""))
        val model = TestModel().apply { call() }
        val result = await(model.result)
        assertTrue(result.isSuccess)
        assertEquals("hello", result.data)
        assertEquals("/api/test", server.takeRequest().path)
    }

    // Error path: no answer -> a failed InfoResult, no sign-out
    @Test
    fun networkFailurePostsFailedResult() {
        // Shutting the server down first makes the call fail to connect. The result must carry
        // ERROR_CODE_CLIENT_INNER, and no sign-out Message may be posted.
        server.shutdown()
        val result = await(TestModel().apply { call() }.result)
        assertFalse(result.isSuccess)
        assertEquals(InfoResult.ERROR_CODE_CLIENT_INNER, result.code)
        assertTrue(messages.isEmpty())
    }

    // HTTP 401 -> EventBus Message arg1 401, and a failed result
    @Test
    fun http401PostsSignOutMessage() {
        // The empty 401 reply yields a failed result whose code is the string "401", while the
        // EventBus Message carries the integer 401 in arg1.
        server.enqueue(MockResponse().setResponseCode(401))
        val result = await(TestModel().apply { call() }.result)
        assertFalse(result.isSuccess)
        assertEquals("401", result.code)
        assertEquals(401, messages.single().arg1)
    }

    // Flipping IP_DEFAULT_STATE and rebuildConfig sends the next calls to the other host
    @Test
    fun rebuildConfigSwitchesHost() {
        testServer.enqueue(MockResponse().setBody("""{"code":"0","success":true,"data":"test"}"""))
        val model = TestModel()
        // Negating the flag works from either starting value. rebuildConfig must run before call
        // so that HOST points at testServer, and the default server then records no request.
        AppModel.IP_DEFAULT_STATE = !AppModel.IP_DEFAULT_STATE
        model.rebuildConfig()
        assertEquals(testServer.url("/").toString(), AppModel.HOST)
        model.call()
        assertEquals("test", await(model.result).data)
        assertEquals(0, server.requestCount)
    }
}
