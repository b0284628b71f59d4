package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * The total count of unread messages.
 */
object MessageTotalUnReadCountLiveData : MutableLiveData<Int>()
