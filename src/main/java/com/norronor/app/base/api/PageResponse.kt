package com.norronor.app.base.api

/**
 * One page of a paged list.
 */
data class PageResponse<T>(
    val records: List<T>
)
