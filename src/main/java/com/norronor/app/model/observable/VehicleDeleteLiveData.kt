package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * Posted with a vehicle's id after it is deleted.
 */
object VehicleDeleteLiveData : MutableLiveData<String>()
