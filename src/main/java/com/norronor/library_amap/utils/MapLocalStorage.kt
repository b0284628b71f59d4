/*
 * A thin wrapper over MMKV's default instance for string values. MMKV must already be initialised
 * before any of these calls.
 */
package com.norronor.library_amap.utils

import com.tencent.mmkv.MMKV

/**
 * The map module's key-value store (MMKV's default instance, set up by MapService.init).
 */
object MapLocalStorage {
    /**
     * The default instance is fetched on every access rather than kept in a field.
     */
    val kv: MMKV
        get() = MMKV.defaultMMKV()

    /**
     * Returns null when the key is absent.
     */
    fun getString(key: String): String? = kv.getString(key, null)

    fun putString(key: String, value: String) {
        kv.putString(key, value)
    }

    fun remove(key: String) {
        kv.removeValueForKey(key)
    }
}
