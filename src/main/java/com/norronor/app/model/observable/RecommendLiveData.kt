package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * Whether the first home tab shows recommended notes (true) or the selection.
 */
object RecommendLiveData : MutableLiveData<Boolean>()
