package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * Posted true after a vehicle is added.
 */
object VehicleAddLiveData : MutableLiveData<Boolean>()
