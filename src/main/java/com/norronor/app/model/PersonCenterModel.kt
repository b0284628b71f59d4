/*
 * Toggles following a user by id and announces a successful change app-wide through
 * FollowStateChangeLiveData.
 */
package com.norronor.app.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norronor.app.api.AuthApi
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.framework.InfoResult
import com.norronor.app.model.observable.FollowState
import com.norronor.app.model.observable.FollowStateChangeLiveData

class PersonCenterModel : AppModel() {
  private val authApi: AuthApi by lazy { create(AuthApi::class.java) }

  private val _followSwitchLiveData = MutableLiveData<InfoResult<*>>()
  val followSwitchLiveData: LiveData<InfoResult<*>> = _followSwitchLiveData

  /**
   * 关注/取消关注: the new state (data) goes to FollowStateChangeLiveData on success
   */
  fun followSwitch(id: String) {
    launch(_followSwitchLiveData) {
      // The id sent to the server goes into FollowState with the returned data, so any list can
      // update the matching person. A failure posts nothing.
      authApi.followSwitch(id).also {
        if (it.isSuccess) {
          FollowStateChangeLiveData.postValue(FollowState(id, it.data))
        }
      }
    }
  }
}
