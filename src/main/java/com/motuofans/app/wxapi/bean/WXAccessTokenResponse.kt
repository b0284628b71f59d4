package com.motuofans.app.wxapi.bean

/** WeChat's answer to sns/oauth2/access_token (Gson; fields as WeChat names them). */
data class WXAccessTokenResponse(
    val access_token: String?,
    val openid: String?
)
