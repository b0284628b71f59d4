package com.norronor.app.api.responses

/**
 * A pinned dashboard parameter and its place among the pinned ones.
 */
data class TopParamInfo(
    val code: String?,
    val topSort: Int
)
