package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * true once a user's profile is stored (bind the MQTT session), false to release it.
 */
object NotifyBindMqttLiveData : MutableLiveData<Boolean>()
