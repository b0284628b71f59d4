/*
 * Checks that DeviceSharedPreferenceManager keeps BLE and Wi-Fi link configs in two separate
 * lists, each keyed by device id. Putting a config for an id that is already stored replaces it.
 * Removing one id leaves the other ids and the other list untouched. Removing a list's key clears
 * every entry in it. The store is a process-wide singleton, so the test clears both keys before it
 * starts.
 */
package com.norronor.app.util

import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.bean.DeviceWifiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceSharedPreferenceManagerTest {

    @Test
    fun linkSettingsAreKeptPerDeviceReplacedAndRemoved() {
        // the app's start (AppDroid.onCreate) has initialised the store
        val store = DeviceSharedPreferenceManager.getInstance()
        // Both lists are cleared first so that entries left by other tests in the same process
        // cannot answer the lookups.
        store.remove(DeviceSharedPreferenceManager.KEY_BLE_CONFIG_LIST)
        store.remove(DeviceSharedPreferenceManager.KEY_WIFI_CONFIG_LIST)
        assertNull(store.getDeviceBleConfigByDeviceId("a"))
        store.removeDeviceBleConfig("a") // nothing stored yet: no-op

        store.putDeviceBleConfig(DeviceBleConfig("a", "A1", "ssidA", "pa"))
        store.putDeviceBleConfig(DeviceBleConfig("b", "B1", "ssidB", "pb"))
        // A second put for "a" replaces the first, so "a" resolves to A2 and "b" keeps B1.
        store.putDeviceBleConfig(DeviceBleConfig("a", "A2", "ssidA2", "pa2"))
        store.putDeviceWifiConfig(DeviceWifiConfig("a", "W1", "wifi", "pw", "00:11"))

        assertEquals(DeviceBleConfig("a", "A2", "ssidA2", "pa2"), store.getDeviceBleConfigByDeviceId("a"))
        assertEquals("B1", store.getDeviceBleConfigByDeviceId("b")?.deviceCode)
        assertEquals(DeviceWifiConfig("a", "W1", "wifi", "pw", "00:11"), store.getDeviceWifiConfigByDeviceId("a"))
        assertNull(store.getDeviceWifiConfigByDeviceId("b"))

        // Removing "a" only touches the BLE list; the Wi-Fi config stored for "a" still resolves
        // to W1.
        store.removeDeviceBleConfig("a")
        assertNull(store.getDeviceBleConfigByDeviceId("a"))
        assertEquals("B1", store.getDeviceBleConfigByDeviceId("b")?.deviceCode)
        assertEquals("W1", store.getDeviceWifiConfigByDeviceId("a")?.deviceCode)

        // Removing the whole list key drops every Wi-Fi config at once.
        store.remove(DeviceSharedPreferenceManager.KEY_WIFI_CONFIG_LIST)
        assertNull(store.getDeviceWifiConfigByDeviceId("a"))
    }
}
