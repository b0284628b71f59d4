package com.norronor.category.api.responses

/**
 * Payment parameters the server prepares for a purchase.
 */
class PrePay
