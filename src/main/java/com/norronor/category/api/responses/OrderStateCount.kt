package com.norronor.category.api.responses

/** How many of the user's orders wait for payment, delivery and receipt. */
data class OrderStateCount(val waitPay: Int, val waitDelivery: Int, val waitReceive: Int)
