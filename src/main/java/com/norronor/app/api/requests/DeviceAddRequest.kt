package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Adds one device of a product.
 */
data class DeviceAddRequest(
    val productCode: String,
    val deviceCode: String
) : BaseRequest()
