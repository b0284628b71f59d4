package com.norronor.app.api.responses

/**
 * A mood shown at the top of the home page.
 */
data class HomeMoods(
    val background: String?,
    val mode: String?,
    val discourse: String?
)
