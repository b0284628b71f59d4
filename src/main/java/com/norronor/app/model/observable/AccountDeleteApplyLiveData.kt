package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * The server's answer to an accepted account deletion application.
 */
object AccountDeleteApplyLiveData : MutableLiveData<String?>()
