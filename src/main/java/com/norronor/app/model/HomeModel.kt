/*
 * Loads the home page's data and the user's travel team through HomeApi, each into its own
 * LiveData through AppModel.launch.
 */
package com.norronor.app.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norronor.amap.api.responses.TeamInfoResponse
import com.norronor.app.api.HomeApi
import com.norronor.app.api.responses.HomeDataResponse
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.framework.InfoResult
import com.norronor.app.common.Constants

class HomeModel : AppModel() {
  private val homeApi: HomeApi by lazy { create(HomeApi::class.java) }

  private val _homeIndexLiveData = MutableLiveData<InfoResult<HomeDataResponse>>()
  val homeIndexLiveData: LiveData<InfoResult<HomeDataResponse>> = _homeIndexLiveData

  private val _myTravelTeamLiveData = MutableLiveData<InfoResult<TeamInfoResponse>>()
  val myTravelTeamLiveData: LiveData<InfoResult<TeamInfoResponse>> = _myTravelTeamLiveData

  /**
   * 首页数据: for the city last located
   */
  fun homeIndex() {
    launch(_homeIndexLiveData) {
      // Reads Constants.curLocationCity when the request is built, so a call made before any
      // location fix sends whatever that field holds at the time.
      homeApi.homeIndex(Constants.curLocationCity)
    }
  }

  /**
   * 我的旅行团
   */
  fun myTravelTeam() {
    launch(_myTravelTeamLiveData) {
      homeApi.myTravelTeam()
    }
  }
}
