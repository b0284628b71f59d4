/*
 * Feeds one AMapLocation fix into Constants.updateLocationInfo and checks that the shared static
 * location fields and getters all take their values from it. Because the state is static, the null
 * call at the end must leave the earlier values untouched.
 */
package com.norronor.app.common

import com.amap.api.location.AMapLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ConstantsTest {

    @Test
    fun aLocationFixFillsTheSharedLocationFields() {
        val fix = AMapLocation().apply {
            province = "浙江省"; city = "杭州市"; cityCode = "0571"; district = "西湖区"; adCode = "330106"
            latitude = 30.25; longitude = 120.13; address = "浙江省杭州市西湖区文三路"
        }
        Constants.updateLocationInfo(fix)
        assertSame(fix, Constants.curMapLocation)
        assertEquals("杭州市", Constants.getCurLocationCity())
        assertEquals("西湖区", Constants.getCurLocationArea())
        assertEquals(listOf("浙江省", "0571", "330106"),
            listOf(Constants.curProvince, Constants.curLocationCityCode, Constants.curLocationAdCode))
        // A delta of 0.0 demands the exact double, so latitude and longitude must be stored
        // unchanged.
        assertEquals(30.25, Constants.curLocationLatitude!!, 0.0)
        assertEquals(120.13, Constants.curLocationLongitude!!, 0.0)
        // the province is cut out of the address
        assertEquals("杭州市西湖区文三路", Constants.curLocationAddress)

        // no fix: the last values stay
        Constants.updateLocationInfo(null)
        assertEquals("杭州市", Constants.curLocationCity)
    }
}
