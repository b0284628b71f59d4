package com.norronor.app.api.responses

import com.norronor.app.base.api.BaseRequest

/**
 * 设备置顶参数的请求类
 */
data class DeviceTopParamRequest(val tops: List<TopParamInfo>): BaseRequest()
