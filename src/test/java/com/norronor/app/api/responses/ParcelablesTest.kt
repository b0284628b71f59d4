/*
 * Writes response payloads into an Android Parcel under Robolectric, reads them back and checks
 * that the copy equals the original. It also checks the equality rule of PurchaseCart. Each type's
 * creator comes from its static CREATOR field by reflection, so one loop covers every type.
 */
package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelablesTest {

    /** Writes [value], reads it back with [creator] and checks that every byte was read. */
    private fun <T> roundTrip(value: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinds to the start so the creator reads exactly the bytes that writeToParcel just
        // wrote.
        parcel.setDataPosition(0)
        val read = creator.createFromParcel(parcel)
        assertEquals(0, parcel.dataAvail())
        parcel.recycle()
        return read
    }

    @Test
    fun payloadsSurviveAParcelRoundTrip() {
        val device = ProductDevice("g", null, "f1", 1, "lamp", "p", "pt", 2, "t", true, false)
        val module = DeviceModuleList("m1", "serve_device_module_dvr", null, "i", 3)
        val param = DeviceParamInfo("c", "n", "1", "1 km", null, null, "km", 1, true, 2, false)
        // The values of each type differ in which fields are null, which booleans are true and
        // whether lists are empty or filled, so nulls, empty and filled lists and both boolean
        // values all pass through the parcel.
        val values = listOf(
            DeviceDashboard("1", "code", "model", null, "on", "NORMAL", null, null, 120.5, "car",
                null, "p", "t", null, true, listOf(device, device), "192.168.4.1", "8200", "BLE",
                null, null, null, null, null, false, emptyList(), true, false, true),
            DeviceDashboard("2", "c", "m", null, null, null, null, 30.25, null, null, null, "p",
                "t", null, false, null, null, null, null, null, null, null, null, null, true,
                listOf(module), false, true, false),
            DeviceParamBody("1", null, "cover", "t", true, false, listOf(param), null),
            DeviceParamBody("2", "n", null, "t", false, true, emptyList(), listOf(module)),
            DeviceUpdateResponse("1", "firmware", "2.0", 1, null),
            PurchaseCart("1", null, "red", null, "S1", "G1", 2, "helmet", null, "pcs", 9, 10.5, 9.5)
        )
        for (value in values) {
            // Passing null to get reads a static field, and the cast to a star-projected Creator
            // lets roundTrip accept any of the listed types.
            val creator = value.javaClass.getField("CREATOR").get(null) as Parcelable.Creator<*>
            assertEquals(value, roundTrip(value, creator))
        }
        // QueryTrackRequest is compared field by field rather than with equals. Only key, sid,
        // tid, trid and vehicleId are checked, and the two TrackPointRequest values are written
        // and read but not compared.
        val track = QueryTrackRequest("k", 1L, 2L, 3L, null, TrackPointRequest(), TrackPointRequest())
        val read = roundTrip(track, QueryTrackRequest.CREATOR)
        assertEquals(listOf("k", 1L, 2L, 3L, null), listOf(read.key, read.sid, read.tid, read.trid, read.vehicleId))
    }

    @Test
    fun purchaseCartLinesAreTheSameLineBySpecCodeOnly() {
        // The assertions below expect equality to follow specCode. Changing id, number or
        // wholesalesPrice keeps the line equal, while another specCode makes it differ.
        val line = PurchaseCart("1", "d", "red", null, "S1", "G1", 2, null, null, null, 9, 10.0, 9.0)
        assertEquals(line, line.copy(id = "2", number = 5, wholesalesPrice = 1.0))
        assertNotEquals(line, line.copy(specCode = "S2"))
        // indexOf uses equals, so the S0 line at index 0 is skipped and the copy with id x matches
        // at index 1.
        assertEquals(1, listOf(line.copy(specCode = "S0"), line.copy(id = "x")).indexOf(line))
        // The set keeps a single entry, so hashCode must agree with this equality as well.
        assertEquals(1, hashSetOf(line, line.copy(id = "2", number = 5, wholesalesPrice = 1.0)).size)
    }
}
