package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * WeChat sign-in: the WeChat user's ids and profile, and the authorization code.
 */
data class WechatLoginRequest(
    val openid: String?,
    val unionid: String?,
    val phone: String?,
    val code: String,
    val nickname: String?,
    val headimgurl: String?,
    val sex: String?,
    val country: String?,
    val province: String?,
    val city: String?,
    val language: String?
) : BaseRequest()
