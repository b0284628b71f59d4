package com.norronor.app.model.observable

import androidx.lifecycle.MutableLiveData

/**
 * A follow state changed (PersonCenterModel.followSwitch).
 */
object FollowStateChangeLiveData : MutableLiveData<FollowState>()
