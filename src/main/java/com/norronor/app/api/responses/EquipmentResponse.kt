package com.norronor.app.api.responses

/**
 * A vehicle's running, driving or self-check data.
 */
class EquipmentResponse
