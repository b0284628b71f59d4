package com.motuofans.app.wxapi.bean

/** WeChat's answer to sns/userinfo (Gson; fields as WeChat names them). */
data class WxUserInfo(
    val openid: String?,
    val unionid: String?,
    val nickname: String?,
    val headimgurl: String?,
    val sex: Int,
    val country: String?,
    val province: String?,
    val city: String?
)
