/*
 * Null-tolerant text helpers that Java callers reach as static methods through @JvmStatic.
 */
package com.norronor.app.base.util

object StringUtil {
    @JvmStatic
    fun isNullOrWhiteSpace(text: String?): Boolean = text.isNullOrBlank()

    /** The text, or "" for null. */
    @JvmStatic
    fun emptyOrDefault(text: String?): String = text ?: ""
}
