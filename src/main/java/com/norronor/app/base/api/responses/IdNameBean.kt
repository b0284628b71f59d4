package com.norronor.app.base.api.responses

/**
 * An item picked from a list: its id and its name.
 */
data class IdNameBean(
    val id: String?,
    val name: String?
)
