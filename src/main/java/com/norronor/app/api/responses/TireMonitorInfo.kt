package com.norronor.app.api.responses

/**
 * Tire pressure monitoring data.
 */
class TireMonitorInfo
