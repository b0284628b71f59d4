/*
 * Names the order tabs; OrderActivity.start puts one in its intent.
 */
package com.norronor.category.model.enums

/** The order list's tabs. */
enum class OrderStateEnum {
    All, WaitDelivery, WaitPay, WaitReceive
}
