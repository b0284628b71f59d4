package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * true once a location fix is stored in Constants.
 */
object LocationLiveData : MutableLiveData<Boolean>()
