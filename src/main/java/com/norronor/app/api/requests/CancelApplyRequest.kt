package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Account deletion application: the chosen reason and the SMS code.
 */
data class CancelApplyRequest(
    val reason: String,
    val code: String
) : BaseRequest()
