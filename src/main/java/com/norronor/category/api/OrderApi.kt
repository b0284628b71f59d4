package com.norronor.category.api

import com.norronor.app.base.framework.InfoResult
import com.norronor.category.api.responses.OrderStateCount
import retrofit2.http.GET

/** The mall's order endpoints. */
interface OrderApi {
    /** 订单各状态数量 */
    @GET("api/mall/order/state-count")
    suspend fun orderStateCount(): InfoResult<OrderStateCount>
}
