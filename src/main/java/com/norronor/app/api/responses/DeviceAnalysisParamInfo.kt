package com.norronor.app.api.responses

/**
 * What a device information analysis is run on.
 */
data class DeviceAnalysisParamInfo(
    val url: String
)
