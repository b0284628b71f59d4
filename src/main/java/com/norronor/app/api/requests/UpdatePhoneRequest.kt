package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * New phone and its SMS code.
 */
data class UpdatePhoneRequest(
    val phone: String,
    val code: String
) : BaseRequest()
