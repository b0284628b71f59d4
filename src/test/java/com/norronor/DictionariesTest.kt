/*
 * Checks Dictionaries' frame parsers by building byte frames and reading back the keys they
 * produce. parseRealData returns JSON text, which realData parses into an object keyed by d_ plus
 * a two-digit hex code. getFormatValueByCode turns a raw value into its display label.
 * parseDeviceInfo returns a JSONObject directly.
 */
package com.norronor

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class DictionariesTest {
    /**
     * Taking Ints keeps hex literals readable. toByte wraps values above 127, so 0xFF becomes -1.
     */
    private fun frame(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    /**
     * The frame's full size is passed as the length to parse.
     */
    private fun realData(vararg b: Int) = JSONObject(frame(*b).let { Dictionaries.parseRealData(it, it.size) })

    @Test
    fun parseRealData_decodesMetricFrameToLabels() {
        val json = realData(0x02, 0x01, 1, 0x00, 0x06, 2, 0x7B, 0x00, 0x02, 2, 0x10, 0x27, 0x15, 3, 7, 12, 5,
            0x0B, 1, 65, 0x13, 2, 0x00, 0x1B, 0x07, 1, 0xFF, 0x14, 1, 0x01, 0x19, 1, 0x00)
        assertEquals("12.3", json["d_06"])
        assertEquals("10000", json["d_02"])
        assertEquals("07:12:05", json["d_15"])
        assertEquals("25", json["d_0B"])
        assertEquals("001B", json["d_13"])
        assertEquals("Error", json["d_07"])
        assertEquals("公制", Dictionaries.getFormatValueByCode("d_01", json.getString("d_01")))
        assertEquals("ON", Dictionaries.getFormatValueByCode("d_14", json.getString("d_14")))
        assertEquals("24小时制", Dictionaries.getFormatValueByCode("d_19", json.getString("d_19")))
        assertEquals("10000", Dictionaries.getFormatValueByCode("d_02", json.getString("d_02")))
    }

    @Test
    fun parseRealData_imperialUnitAnywhereInFrameStopsScaling() {
        // d_06 is expected unscaled and d_15 empty when the frame also holds a d_01 entry labelled
        // 英制, even though that entry comes last.
        val json = realData(0x02, 0x06, 2, 0x7B, 0x00, 0x15, 2, 1, 2, 0x01, 1, 0x01)
        assertEquals("123", json["d_06"])
        assertEquals("", json["d_15"])
        assertEquals("英制", Dictionaries.getFormatValueByCode("d_01", json.getString("d_01")))
    }

    @Test
    fun parseRealData_ignoresOtherFrameTypes() {
        // A frame starting with another type byte gives an empty object.
        assertEquals("{}", frame(0x03, 0x02, 1, 5).let { Dictionaries.parseRealData(it, it.size) })
    }

    @Test
    fun parseDeviceInfo_readsBigEndianAndKeepsTagsBeforeATruncatedOne() {
        val b = frame(0xAA, 0x05, 2, 0x27, 0x10, 0x07, 1, 3, 0x09, 4, 1)
        val json = Dictionaries.parseDeviceInfo(b, b.size)
        assertEquals("10000", json["d_05"])
        assertEquals("3", json["d_07"])
        // d_09 is absent because the frame ends before its value is complete. The earlier keys are
        // still kept.
        assertFalse(json.has("d_09"))
    }
}
