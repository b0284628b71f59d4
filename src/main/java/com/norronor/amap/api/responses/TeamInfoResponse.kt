package com.norronor.amap.api.responses

/**
 * The user's travel team.
 */
class TeamInfoResponse
