package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Password change: the current password and the new one.
 */
data class ChangePasswordRequest(
    val origin: String,
    val newPass: String
) : BaseRequest()
