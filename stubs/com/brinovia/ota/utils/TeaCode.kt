package com.brinovia.ota.utils

/**
 * Stands in for the module SDK's TeaCode, whose brinovia_decryption is native code in libutil.so
 * (System.loadLibrary("util")), a library that cannot be had. The stand-in decrypts nothing: it hands
 * the bytes back as given, so only firmware that is already plain gets through it.
 */
class TeaCode {
    fun brinovia_decryption(data: ByteArray): ByteArray = data
}
