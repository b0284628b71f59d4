package com.norronor.app.api.responses

/**
 * A smart product type (a vehicle model or a device type).
 */
data class SmartProductTypeTree(
    val code: String?
)
