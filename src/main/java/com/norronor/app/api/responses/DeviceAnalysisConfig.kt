package com.norronor.app.api.responses

/**
 * The result of a device information analysis.
 */
class DeviceAnalysisConfig
