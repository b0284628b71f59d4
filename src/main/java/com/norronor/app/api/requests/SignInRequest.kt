package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Phone and SMS code of a sign-in, also of binding a phone to a WeChat account.
 */
data class SignInRequest(
    val phone: String,
    val code: String
) : BaseRequest()
