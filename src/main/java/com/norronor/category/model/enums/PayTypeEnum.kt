/*
 * Pairs each payment method constant with its lowercase code string.
 */
package com.norronor.category.model.enums

/**
 * Payment methods, sent by code.
 */
enum class PayTypeEnum(val code: String) {
    WeChatPay("wechat"), AliPay("alipay")
}
