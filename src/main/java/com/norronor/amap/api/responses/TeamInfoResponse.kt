package com.norronor.amap.api.responses

import com.norronor.amap.api.requests.UpdateTeamRouteRequest

/**
 * The user's travel team.
 */
class TeamInfoResponse(
    val members: List<TeamMember>?,
    /** The route the captain set; null while the team has none. */
    val route: UpdateTeamRouteRequest?,
)
