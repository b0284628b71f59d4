package com.norronor.amap.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * New team name; no blank or length check here.
 */
data class UpdateTeamNameRequest(
    val teamName: String,
) : BaseRequest()
