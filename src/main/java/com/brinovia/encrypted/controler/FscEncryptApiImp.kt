package com.brinovia.encrypted.controler

import sdk.core.encrypt.api.EncryptApi

/**
 * Checks the device's AUTH answer. The key and the check belong to the module SDK and are not in the
 * tree; none is made here, so no answer passes.
 */
class FscEncryptApiImp : EncryptApi {
    fun verifyAuth(data: ByteArray): Boolean = false
}
