package com.brinovia.common.utils

import java.io.ByteArrayInputStream

/**
 * Upper-case hex, one space between bytes: 0x0A 0xFF gives "0A FF".
 */
fun ByteArray.bytesToHex(): String = joinToString(" ") { "%02X".format(it) }

/**
 * The hex of the string's UTF-8 bytes, no separators: "AB" gives "4142".
 */
fun String.toHexString(): String = toByteArray().joinToString("") { "%02X".format(it) }

/**
 * The value after the first '=' up to the end of its line ("AT+NAME=abc" and "+NAME=abc\r\nOK" give "abc");
 * null when there is no '='.
 */
fun String.getParam(): String? =
    if (contains("=")) substringAfter("=").substringBefore("\r").substringBefore("\n").trim() else null

/**
 * The digits of a version string: "V1.2.3" gives "123".
 */
fun String.parsingVersion(): String = filter { it.isDigit() }

/**
 * size bytes of test data, counting 0..255 over and over.
 */
fun createTestData(size: Int): ByteArrayInputStream = ByteArrayInputStream(ByteArray(size) { it.toByte() })
