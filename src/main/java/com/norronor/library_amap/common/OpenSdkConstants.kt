/*
 * Holds preference key strings; they are plain vals, not const, so each read goes through a
 * getter.
 */
package com.norronor.library_amap.common

/** Keys of the SDK settings in YMSharedPreferenceManager. */
object OpenSdkConstants {
    val KEY_APP_TOKEN = "key_app_token"
    val KEY_OPEN_SDK_TOKEN = "key_open_sdk_token"
    val KEY_ACCEPT_LANGUAGE = "key_accept_language"
}
