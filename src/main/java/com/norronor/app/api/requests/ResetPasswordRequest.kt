package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Forgotten password: phone, SMS code and the new password.
 */
data class ResetPasswordRequest(
    val phone: String,
    val code: String,
    val newPass: String
) : BaseRequest()
