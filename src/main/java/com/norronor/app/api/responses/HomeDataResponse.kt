package com.norronor.app.api.responses

/**
 * The home page's data.
 */
data class HomeDataResponse(
    val moods: List<HomeMoods>?,
    val travelStars: List<CustomerResponse>?,
    val groups: List<HomeGroups>?
)
