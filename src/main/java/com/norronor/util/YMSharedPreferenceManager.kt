/*
 * Keeps one SharedPreferences-backed settings object per process, created by init and read through
 * instance. Strings, booleans, the last device's address and a BleUUIDConfig stored as JSON all
 * share one file. Every write uses apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.norronor.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.norronor.bean.BleUUIDConfig

/**
 * The SDK's key-value settings (tokens, language), in SharedPreferences "ym_shared_preference".
 * [init] must run first (MapService.init does it).
 */
class YMSharedPreferenceManager private constructor(context: Context) {
    companion object {
        /**
         * Null until init runs. instance then throws a NullPointerException through !!, so init
         * has to come before any access.
         */
        private var manager: YMSharedPreferenceManager? = null

        fun init(context: Context) {
            // The application context is kept, so the static field never holds an Activity.
            // Calling init again replaces the instance.
            manager = YMSharedPreferenceManager(context.applicationContext)
        }

        /** Java: YMSharedPreferenceManager.Companion.getInstance(). */
        val instance: YMSharedPreferenceManager
            get() = manager!!
    }

    private val preferences: SharedPreferences =
        context.getSharedPreferences("ym_shared_preference", Context.MODE_PRIVATE)

    /**
     * Returns def when the key is absent.
     */
    fun getString(key: String, def: String?): String? = preferences.getString(key, def)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun putBleUUIDConfig(config: BleUUIDConfig) {
        // The whole config is stored as one JSON string under its own key, replacing any earlier
        // one.
        preferences.edit().putString("key_ble_uuid_config", Gson().toJson(config)).apply()
    }

    /**
     * With nothing stored, the string is null and Gson returns null for it, so callers get null
     * rather than an exception.
     */
    fun getBleUUIDConfig(): BleUUIDConfig? =
        Gson().fromJson(preferences.getString("key_ble_uuid_config", null), BleUUIDConfig::class.java)

    fun getBoolean(key: String, def: Boolean): Boolean = preferences.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /** The MAC, without colons, of the BLE device last connected. */
    fun getLastConnectedDevice(): String? = preferences.getString("key_last_connected_device", null)

    fun putLastConnectedDevice(mac: String) {
        preferences.edit().putString("key_last_connected_device", mac).apply()
    }

    fun remove(key: String) {
        // Works for any key, including the config and last-device keys used above.
        preferences.edit().remove(key).apply()
    }
}
