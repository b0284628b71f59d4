/*
 * Reads and writes one SharedPreferences file through the application instance. Writes use apply,
 * so they reach memory at once and reach disk later.
 */
package com.norronor.app.base.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.norronor.app.AppDroid

/**
 * App-wide key/value store, kept in the application's SharedPreferences.
 */
object LocalStorage {

    /**
     * A getter, so the preferences are looked up on every access. The platform caches them by
     * name.
     */
    private val sp: SharedPreferences
        get() = AppDroid.instance.getSharedPreferences("local_storage", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getString(key: String): String? = sp.getString(key, null)

    /**
     * A null value removes the key, as SharedPreferences does.
     */
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun remove(key: String) = sp.edit().remove(key).apply()

    /** Stores value as its Gson JSON. */
    fun toJson(key: String, value: Any) = putString(key, Gson().toJson(value))
}
