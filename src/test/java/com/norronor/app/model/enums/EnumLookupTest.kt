/*
 * Checks that each enum's companion of() maps a key string to its entry, and that it returns null
 * for a string that is only an entry's name or for null.
 */
package com.norronor.app.model.enums

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnumLookupTest {

    @Test
    fun keysLookUpEntriesFromKotlin() {
        assertEquals(HomeModuleEnum.DeviceWB, HomeModuleEnum.of("home_module_wb"))
        assertEquals(DeviceModuleEnum.DriverData, DeviceModuleEnum.of("serve_device_driver_data"))
        assertEquals(DeviceDetailModuleEnum.VehicleFind, DeviceDetailModuleEnum.of("positioning"))
        // Keys are matched exactly as they are spelled in the enum.
        assertEquals(MessageNotifyEnum.MessageSystemNotify, MessageNotifyEnum.of("systen_notice"))
        assertEquals(CommModuleEnum.JYK, CommModuleEnum.of("serve_comm_jyk"))
        assertNull(DeviceModuleEnum.of("DriverData")) // the entry's name is not its key
        // A null key gives null rather than throwing.
        assertNull(MessagePushNotifyEnum.of(null))
    }
}
