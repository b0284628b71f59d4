package com.norronor.app.api.responses

import com.norronor.app.base.api.responses.Banner

/**
 * The home page's data.
 */
data class HomeDataResponse(
    val moods: List<HomeMoods>?,
    val travelStars: List<CustomerResponse>?,
    val groups: List<HomeGroups>?,
    val banners: List<Banner>?
)
