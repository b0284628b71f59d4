package com.norronor.amap.api.responses

/**
 * A member's new position, as the team's location topic carries it.
 */
class TeamTopicLocationChange(
    val userId: String,
    val appLatitude: Double,
    val appLongitude: Double,
)
