package com.norronor.app.base.util

import android.content.Context
import android.content.SharedPreferences
import com.norronor.app.AppDroid

/**
 * App-wide key/value store, kept in the application's SharedPreferences.
 */
object LocalStorage {

    private val sp: SharedPreferences
        get() = AppDroid.instance.getSharedPreferences("local_storage", Context.MODE_PRIVATE)

    fun getString(key: String): String? = sp.getString(key, null)
}
