package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Phone to send an SMS code to.
 */
data class MobileSendCodeRequest(
    val phone: String
) : BaseRequest()
