/*
 * Runs VehicleModel's command and data calls against a local AppServer that is started on a free
 * port before each test and stopped after it. setUp registers one device under the code VC1, and
 * every call passes that code. Each result is read from the model's LiveData through await, and
 * the tests check its data or isSuccess. Unknown codes and record ids exercise the refusal path.
 */
package com.norronor.app.model

import com.motuofans.server.AppServer
import com.norronor.app.base.api.await
import com.norronor.app.ui.startServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** VehicleModel's command and data calls against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class VehicleModelTest {
    private val server = AppServer()

    @Before
    fun setUp() {
        // startServer must run before any model call, so that the app's host points at this
        // server; putDevice then makes VC1 known to it.
        startServer(server)
        server.putDevice("v1", "VC1", "Bike", "vehicle", "VEHICLE")
    }

    @After
    fun tearDown() = server.stop()

    // a command to the vehicle answers its record, whose state is then queried; an unknown
    // vehicle or record is refused
    @Test
    fun commandAndItsRecord() {
        val model = VehicleModel().apply { sendVehicleCommand("VC1", "lock") }
        val recordId = await(model.vehicleCommandLiveData).data!!
        // The record id answered by the command is what the query takes, so the command is awaited
        // first.
        model.queryVehicleCommandResult(recordId)
        assertEquals("SENT", await(model.vehicleCommandResultLiveData).data)
        assertFalse(await(VehicleModel().apply { sendVehicleCommand("nope", "lock") }.vehicleCommandLiveData).isSuccess)
        assertFalse(await(VehicleModel().apply { queryVehicleCommandResult("nope") }.vehicleCommandResultLiveData).isSuccess)
    }

    // each data call reaches its endpoint (a wrong path is answered 404); checking, data and init
    // answer in the shared list stream
    @Test
    fun dataCalls() {
        assertTrue(await(VehicleModel().apply { driveSituation("VC1") }.driveSituationLiveData).isSuccess)
        assertTrue(await(VehicleModel().apply { tireMonitor("VC1") }.tireMonitorLiveData).isSuccess)
        assertTrue(await(VehicleModel().apply { vehicleCheckingStart("VC1") }.vehicleSelfLiveData).isSuccess)
        // Each lambda is applied to a fresh model, so no LiveData value from an earlier call can
        // satisfy the next assertion.
        listOf<VehicleModel.() -> Unit>({ vehicleChecking("VC1") }, { vehicleData("VC1") }, { vehicleInit("VC1") })
            .forEach { assertTrue(await(VehicleModel().apply(it).listLiveData).isSuccess) }
        assertFalse(await(VehicleModel().apply { vehicleData("nope") }.listLiveData).isSuccess)
    }
}
