package com.brinovia.ota.utils

object FileUtil {
    /**
     * A decimal field of a module reply: "0930" gives 930.
     */
    @JvmStatic
    fun stringToInt(s: String): Int = Integer.parseInt(s.trim())

    /**
     * Hex pairs to the characters they code: "4653" gives "FS".
     */
    @JvmStatic
    fun hexToString(hex: String): String =
        String(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), Charsets.ISO_8859_1)
}
