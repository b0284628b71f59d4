package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * The id of each device deleted.
 */
object DeviceDeleteLiveData : MutableLiveData<String>()
