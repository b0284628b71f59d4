package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * Posted true after the pinned parameters are saved.
 */
object DeviceParamLiveData : MutableLiveData<Boolean>()
