package com.norronor.app.api.responses

/**
 * The user's own profile in the Mine tab.
 */
data class PersonalCenterInfo(
    val avatar: String?,
    val nickName: String?
)
