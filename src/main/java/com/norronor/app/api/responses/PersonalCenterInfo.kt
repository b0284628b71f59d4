package com.norronor.app.api.responses

/**
 * The user's own profile in the Mine tab, with the points (integral) count.
 */
data class PersonalCenterInfo(
    val avatar: String?,
    val nickName: String?,
    val integral: String?
)
