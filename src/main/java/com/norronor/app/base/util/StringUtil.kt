package com.norronor.app.base.util

object StringUtil {
    @JvmStatic
    fun isNullOrWhiteSpace(text: String?): Boolean = text.isNullOrBlank()
}
