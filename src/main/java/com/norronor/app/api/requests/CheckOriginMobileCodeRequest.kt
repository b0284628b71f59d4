package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * SMS code sent to the current phone, checked before the phone is changed.
 */
data class CheckOriginMobileCodeRequest(
    val code: String
) : BaseRequest()
