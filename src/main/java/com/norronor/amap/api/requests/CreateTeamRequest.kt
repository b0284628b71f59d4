package com.norronor.amap.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Team type request; data-class equality compares type only.
 */
data class CreateTeamRequest(
    val type: String
) : BaseRequest()
