/*
 * Tests DeviceModel's dashboard, parameter, pinning, delete, product and add calls against a local
 * AppServer seeded with three devices and four parameters of d1. The shared DeviceParamLiveData,
 * DeviceDeleteLiveData and DeviceAddLiveData are static and cleared in setUp, so any value read
 * later comes from the current test. Each call uses a new DeviceModel, and await blocks until the
 * LiveData it fills has a value. When await is used on a shared LiveData, it also fails after
 * about five seconds if nothing was posted.
 */
package com.norronor.app.model

import com.motuofans.server.AppServer
import com.norronor.app.api.responses.DeviceTopParamRequest
import com.norronor.app.api.responses.TopParamInfo
import com.norronor.app.base.api.await
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.observable.DeviceAddLiveData
import com.norronor.app.model.observable.DeviceDeleteLiveData
import com.norronor.app.model.observable.DeviceParamLiveData
import com.norronor.library_amap.service.MapService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** DeviceModel's calls against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceModelTest {
    private val server = AppServer()

    @Before
    fun setUp() {
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        MapService.INSTANCE.init(RuntimeEnvironment.getApplication(), "key")
        // Only d1 is given the DEVICE category. The SingleDevice list below is expected to return
        // d1 alone, while f1 serves as a dashboard reached through vehicle v1.
        server.putDevice("v1", "VC1", "Bike", "vehicle", "VEHICLE")
        server.putDevice("d1", "DC1", "Dash", "dashboard", "DEVICE")
        server.putDevice("f1", "FC1", "Dash of v1", "dashboard", "VEHICLE")
        // temp goes to group env and the other three to run. Filtering by run should therefore
        // return speed, rpm and oil in insertion order, and no filter should return all four.
        listOf("speed", "rpm", "oil", "temp").forEach { server.putDeviceParam("d1", if (it == "temp") "env" else "run", it, it, "1", "") }
        DeviceParamLiveData.value = null
        DeviceDeleteLiveData.value = null
        DeviceAddLiveData.value = null
    }

    @After
    fun tearDown() = server.stop()

    // the dashboards by category; equal ids load the device's dashboard, others the function's
    @Test
    fun dashboardsAndParams() {
        assertEquals(listOf("d1"), await(DeviceModel().apply { dashboardList(DashBoardTypeEnum.SingleDevice) }.dashboardListLiveData).data!!.map { it.id })
        assertEquals("DC1", await(DeviceModel().apply { deviceDashboard("d1", "d1") }.dashboardLiveData).data!!.deviceCode)
        // With differing ids, vehicle v1 and function f1 return f1's code FC1 rather than v1's
        // VC1.
        assertEquals("FC1", await(DeviceModel().apply { deviceDashboard("v1", "f1") }.dashboardLiveData).data!!.deviceCode)
        assertEquals(listOf("speed", "rpm", "oil"), await(DeviceModel().apply { deviceParamList("d1", "run") }.deviceParamListLiveData).data!!.map { it.code })
        assertEquals(4, await(DeviceModel().apply { deviceParamList("d1") }.deviceParamListLiveData).data!!.size)
    }

    // pinning, adding and deleting post the shared LiveData only on success
    @Test
    fun updatesSignalOnlyOnSuccess() {
        // Sort values 0, 1 and 2 give the order oil, speed, temp that pinnedParams reads back, and
        // include temp from the env group.
        val top = DeviceModel().apply { deviceTopParamUpdate(DeviceTopParamRequest(listOf(TopParamInfo("oil", 0), TopParamInfo("speed", 1), TopParamInfo("temp", 2)))) }
        assertTrue(await(top.deviceParamTopUpdateLiveData).isSuccess)
        assertEquals(true, await(DeviceParamLiveData))
        assertEquals(listOf("oil", "speed", "temp"), server.pinnedParams("d1"))

        // Deleting an unknown id fails and leaves DeviceDeleteLiveData null. Only the successful
        // delete posts the deleted id and removes the device from the server.
        assertFalse(await(DeviceModel().apply { deviceDelete("nope") }.deviceDeleteLiveData).isSuccess)
        assertNull(DeviceDeleteLiveData.value)
        assertTrue(await(DeviceModel().apply { deviceDelete("d1") }.deviceDeleteLiveData).isSuccess)
        assertEquals("d1", await(DeviceDeleteLiveData))
        assertFalse(server.hasDevice("d1"))

        // One product with code dashboard is registered under the type device, so the vehicle list
        // has one entry and deviceAdd with that code succeeds and posts true.
        server.putProduct("dashboard", "device")
        assertEquals("dashboard", await(DeviceModel().apply { smartProductVehicleList("device") }.vehicleListLiveData).data!!.single().code)
        assertTrue(await(DeviceModel().apply { deviceAdd("dashboard", "DC9") }.deviceAddLiveData).isSuccess)
        assertEquals(true, await(DeviceAddLiveData))
    }
}
