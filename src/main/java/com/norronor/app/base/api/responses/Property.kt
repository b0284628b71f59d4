package com.norronor.app.base.api.responses

/**
 * A configured text of the server (e.g. an agreement), by its key.
 */
data class Property(
    val propertyKey: String?,
    val propertyValue: String?
)
