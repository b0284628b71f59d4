package com.norronor.app.api.responses

/**
 * The signed-in user as the session endpoints return it, with the token for later calls.
 */
data class UserInfo(
    val token: String?,
    val nickName: String?,
    val id: String?,
    val phone: String?,
    val avatar: String?,
    val imUserId: String?,
    val teamId: String?
)
