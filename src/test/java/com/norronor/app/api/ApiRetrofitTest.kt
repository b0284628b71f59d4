/*
 * Checks that the HomeApi, TravelApi and ActionApi interfaces, built by Retrofit with Gson against
 * a MockWebServer, send the expected HTTP method and path and parse the code, msg, success and
 * data envelope. Responses are queued in the order the calls are made, and each takeRequest
 * returns the next recorded request. The three calls and their checks must therefore stay in this
 * order.
 */
package com.norronor.app.api

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiRetrofitTest {

    private val server = MockWebServer()

    /**
     * Builds a new Retrofit for each interface on the server's root URL, which ends in a slash, so
     * relative paths resolve directly under it.
     */
    private fun <T> create(api: Class<T>): T = Retrofit.Builder()
        .baseUrl(server.url("/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(api)

    @After
    fun stop() = server.shutdown()

    @Test
    fun apiMethodsAreSuspendingRetrofitCalls() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"code":"0","msg":"ok","success":true,"data":{"records":[{"id":"u1","followState":1}]}}"""))
        server.enqueue(MockResponse().setBody("""{"code":"30000","msg":"not found","success":false}"""))
        server.enqueue(MockResponse().setBody("""{"code":"0","msg":"ok","success":true}"""))

        // The second argument is null, so only four query parameters should appear in the path
        // checked below.
        val page = create(HomeApi::class.java).customerPageList("moto", null, 30.5, 1, 20)
        val get = server.takeRequest()
        assertEquals("GET", get.method)
        // a null query value is left out
        assertEquals("/api/customer/page-list?searchKey=moto&latitude=30.5&pageNum=1&pageSize=20", get.path)
        assertTrue(page.isSuccess)
        assertEquals("u1", page.data.records!!.single().id)

        val collect = create(TravelApi::class.java).travelCollectSwitch("n7")
        val patch = server.takeRequest()
        assertEquals("PATCH /api/travels/n7/collect-switch", "${patch.method} ${patch.path}")
        // The envelope still parses when success is false, and with no data key in the body, data
        // stays null.
        assertFalse(collect.isSuccess)
        assertEquals("30000", collect.code)
        assertEquals("not found", collect.msg)
        assertNull(collect.data)

        // A path parameter and a query on a POST
        assertTrue(create(ActionApi::class.java).actionsSendCode("a9", "13800000000").isSuccess)
        val send = server.takeRequest()
        assertEquals("POST /api/activity/a9/sign-up/send-code?phone=13800000000", "${send.method} ${send.path}")
    }
}
