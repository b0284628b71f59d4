package com.norronor.amap.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Join-code request; equals and hashCode use code only.
 */
data class JoinTeamRequest(
    val code: String,
) : BaseRequest()
