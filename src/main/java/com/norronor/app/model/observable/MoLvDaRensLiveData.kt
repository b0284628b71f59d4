package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData
import com.norronor.app.api.responses.CustomerResponse

/**
 * The home page's travel stars (摩旅达人), last loaded.
 */
object MoLvDaRensLiveData : MutableLiveData<List<CustomerResponse>?>()
