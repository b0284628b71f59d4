package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * The text of each message the MQTT session receives.
 */
object MessageNewLiveData : MutableLiveData<String>()
