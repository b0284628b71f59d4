/*
 * Fetches the user's order counts per state and publishes each result through LiveData for the
 * screens that observe it.
 */
package com.norronor.category.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.framework.InfoResult
import com.norronor.category.api.OrderApi

class OrderModel : AppModel() {
    /**
     * Built by the inherited create on first access, so the API object exists only once
     * orderStateCount has been called.
     */
    private val orderApi by lazy { create(OrderApi::class.java) }

    private val _orderStateCountLiveData = MutableLiveData<InfoResult<*>>()

    /**
     * data ===> OrderStateCount
     */
    val orderStateCountLiveData: LiveData<InfoResult<*>> = _orderStateCountLiveData

    /**
     * Each call starts a new request, and its result goes to the same LiveData.
     */
    fun orderStateCount() {
        // The private mutable LiveData goes to the inherited launch together with the request;
        // observers watch only the read-only orderStateCountLiveData view.
        launch(_orderStateCountLiveData) {
            orderApi.orderStateCount()
        }
    }
}
