package com.norronor.app.api.responses

/**
 * One VIP membership price.
 */
class VipPrice
