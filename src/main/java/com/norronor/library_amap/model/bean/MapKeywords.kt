package com.norronor.library_amap.model.bean

/**
 * A place picked on the search page, kept in the search history (key_address_keyword).
 */
data class MapKeywords(
    val title: String?,
    val address: String?,
)
