package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * The id of the device linked over Bluetooth (BLE or SPP); "" when none is.
 */
object DeviceBleConnectedLiveData : MutableLiveData<String>()
