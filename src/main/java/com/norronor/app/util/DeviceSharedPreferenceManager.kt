/*
 * Stores Bluetooth and Wi-Fi configuration records for each device in private SharedPreferences,
 * with each kind kept as one JSON array string under its own key. The companion holds a single
 * shared instance along with the SharedPreferences and Editor it opens. `init` must run before
 * `getInstance`, which otherwise throws on the null instance. Lookups parse the whole list with
 * Gson and scan it by id. Writes read the list, change it in memory and write the whole array back
 * with `commit`.
 */
package com.norronor.app.util

import com.norronor.app.model.bean.DeviceBleConfig
import com.norronor.app.model.bean.DeviceWifiConfig
import com.google.gson.reflect.TypeToken

class DeviceSharedPreferenceManager(context: android.content.Context) {
    companion object {
        const val SHARE_PREFREENCE_NAME = "motuofans_device_share_preference"
        const val KEY_BLE_CONFIG_LIST = "key_ble_config_list"
        const val KEY_WIFI_CONFIG_LIST = "key_wifi_config_list"
        @JvmField
        var spManager: DeviceSharedPreferenceManager? = null
        @JvmField
        var sp: android.content.SharedPreferences? = null
        @JvmField
        var editor: android.content.SharedPreferences.Editor? = null

        /**
         * Only the first call creates the instance; contexts passed in later calls are ignored.
         */
        fun init(context: android.content.Context) {
            if (spManager == null)
                spManager = DeviceSharedPreferenceManager(context)
        }

        fun getInstance(): DeviceSharedPreferenceManager = spManager!!
    }

    /**
     * `sp` and `editor` live in the companion, so every instance shares them, and they are opened
     * only when either one is still null.
     */
    init {
        if (sp == null || editor == null) {
            sp = context.getSharedPreferences(SHARE_PREFREENCE_NAME, android.content.Context.MODE_PRIVATE)
            // This single Editor is reused for every write in the class.
            editor = sp!!.edit()
        }
    }

    fun getDeviceBleConfigByDeviceId(deviceId: String?): DeviceBleConfig? {
        // If `sp` is null or Gson yields no list, `configList` is null and the method returns
        // null.
        val configListStr = sp?.getString(KEY_BLE_CONFIG_LIST, "")
        val configList: List<DeviceBleConfig>? =
            com.google.gson.Gson().fromJson(
                configListStr, object :
                    TypeToken<List<DeviceBleConfig>>() {}.type
            )
        // Returns the first entry whose id equals `deviceId`, so a null `deviceId` matches an
        // entry with a null id.
        configList?.forEach { if (it.id == deviceId) return it }
        return null
    }

    /**
     * Works the same way as the Bluetooth lookup, but reads the Wi-Fi key.
     */
    fun getDeviceWifiConfigByDeviceId(deviceId: String?): DeviceWifiConfig? {
        val configListStr = sp?.getString(KEY_WIFI_CONFIG_LIST, "")
        val configList: List<DeviceWifiConfig>? =
            com.google.gson.Gson().fromJson(
                configListStr, object :
                    TypeToken<List<DeviceWifiConfig>>() {}.type
            )
        configList?.forEach { if (it.id == deviceId) return it }
        return null
    }

    /**
     * Inserts or replaces by id. For example, stored [A, B] plus a new B becomes [A, B'], so a
     * replaced entry moves to the end.
     */
    fun putDeviceBleConfig(config: DeviceBleConfig) {
        val configListStr = sp?.getString(KEY_BLE_CONFIG_LIST, "")
        val configList: ArrayList<DeviceBleConfig> =
            if (!configListStr.isNullOrEmpty()) {
                com.google.gson.Gson().fromJson(
                    configListStr,
                    object : TypeToken<ArrayList<DeviceBleConfig>>() {}.type
                )
            } else arrayListOf()
        // Every entry with the same id is dropped, so duplicates stored earlier collapse into one.
        val iterator = configList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == config.id) iterator.remove()
        }
        configList.add(config)
        editor?.putString(KEY_BLE_CONFIG_LIST, com.google.gson.Gson().toJson(configList))
        // `commit` writes synchronously before returning.
        editor?.commit()
    }

    /**
     * Works the same way as `putDeviceBleConfig`, but on the Wi-Fi key.
     */
    fun putDeviceWifiConfig(config: DeviceWifiConfig) {
        val configListStr = sp?.getString(KEY_WIFI_CONFIG_LIST, "")
        val configList: ArrayList<DeviceWifiConfig> =
            if (!configListStr.isNullOrEmpty()) {
                com.google.gson.Gson().fromJson(
                    configListStr,
                    object : TypeToken<ArrayList<DeviceWifiConfig>>() {}.type
                )
            } else arrayListOf()
        val iterator = configList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == config.id) iterator.remove()
        }
        configList.add(config)
        editor?.putString(KEY_WIFI_CONFIG_LIST, com.google.gson.Gson().toJson(configList))
        editor?.commit()
    }

    /**
     * Takes a raw key. For example, passing `KEY_BLE_CONFIG_LIST` deletes every stored Bluetooth
     * config.
     */
    fun remove(key: String) {
        editor?.remove(key)
        editor?.commit()
    }

    /**
     * Deletes all entries with this id. Nothing is written when no stored list exists or no entry
     * matched.
     */
    fun removeDeviceBleConfig(deviceId: String?) {
        val configListStr = sp?.getString(KEY_BLE_CONFIG_LIST, "")
        val configList: ArrayList<DeviceBleConfig>
        if (!configListStr.isNullOrEmpty()) {
            configList =
                com.google.gson.Gson().fromJson(
                    configListStr,
                    object : TypeToken<ArrayList<DeviceBleConfig>>() {}.type
                )
            var needReplace = false
            val iterator = configList.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().id == deviceId) {
                    iterator.remove()
                    needReplace = true
                }
            }
            if (needReplace) {
                editor?.putString(KEY_BLE_CONFIG_LIST, com.google.gson.Gson().toJson(configList))
                editor?.commit()
            }
        }
    }

    /**
     * Works the same way as `removeDeviceBleConfig`, but on the Wi-Fi key.
     */
    fun removeDeviceWifiConfig(deviceId: String?) {
        val configListStr = sp?.getString(KEY_WIFI_CONFIG_LIST, "")
        val configList: ArrayList<DeviceWifiConfig>
        if (!configListStr.isNullOrEmpty()) {
            configList =
                com.google.gson.Gson().fromJson(
                    configListStr,
                    object : TypeToken<ArrayList<DeviceWifiConfig>>() {}.type
                )
            var needReplace = false
            val iterator = configList.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().id == deviceId) {
                    iterator.remove()
                    needReplace = true
                }
            }
            if (needReplace) {
                editor?.putString(KEY_WIFI_CONFIG_LIST, com.google.gson.Gson().toJson(configList))
                editor?.commit()
            }
        }
    }
}
