package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * Posted true after a device is added.
 */
object DeviceAddLiveData : MutableLiveData<Boolean>()
