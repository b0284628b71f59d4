package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * The number of goods in the cart.
 */
object CartNumberLiveData : MutableLiveData<Int>()
