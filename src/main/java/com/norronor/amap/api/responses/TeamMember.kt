package com.norronor.amap.api.responses

/**
 * A member of the travel team, with the position the app last reported for them.
 */
class TeamMember(
    val userId: String,
    val teamAvatar: String?,
    /** 1: the team's captain. */
    val isCaptain: Int,
    var appLatitude: Double,
    var appLongitude: Double,
)
