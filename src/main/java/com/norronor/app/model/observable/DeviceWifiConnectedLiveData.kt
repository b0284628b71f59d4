package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * The id of the device linked over Wi-Fi; "" when none is.
 */
object DeviceWifiConnectedLiveData : MutableLiveData<String>()
