/*
 * Sends TeamApi's team requests and publishes each answer through LiveData. Each method passes its
 * call to AppModel.launch, which posts either the server's InfoResult or a failed one built from
 * the error. Create, join, rename and route share teamLiveData, so its observer gets whichever of
 * them answered last. Location updates have their own channel.
 */
package com.norronor.amap.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norronor.amap.api.TeamApi
import com.norronor.amap.api.requests.CreateTeamRequest
import com.norronor.amap.api.requests.JoinTeamRequest
import com.norronor.amap.api.requests.UpdateLocationChangeRequest
import com.norronor.amap.api.requests.UpdateTeamNameRequest
import com.norronor.amap.api.requests.UpdateTeamRouteRequest
import com.norronor.amap.api.responses.TeamInfoResponse
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.framework.InfoResult

/**
 * The team requests; each posts the server's answer.
 */
class TeamModel : AppModel() {
    /**
     * Built on first use, so create makes the Retrofit client only when the first request is sent.
     */
    private val teamApi: TeamApi by lazy { create(TeamApi::class.java) }

    private val _teamLiveData = MutableLiveData<InfoResult<TeamInfoResponse>>()
    /** The answers of create, join, rename and route. */
    val teamLiveData: LiveData<InfoResult<TeamInfoResponse>> = _teamLiveData

    /**
     * Answers of updateLocation, kept apart so that a location update never replaces the team held
     * in teamLiveData.
     */
    private val _locationLiveData = MutableLiveData<InfoResult<Any>>()
    val locationLiveData: LiveData<InfoResult<Any>> = _locationLiveData

    fun createTeam(type: String) = launch(_teamLiveData) { teamApi.createTeam(CreateTeamRequest(type)) }

    fun joinTeam(code: String) = launch(_teamLiveData) { teamApi.joinTeam(JoinTeamRequest(code)) }

    fun updateLocation(body: UpdateLocationChangeRequest) = launch(_locationLiveData) { teamApi.updateLocation(body) }

    fun updateTeamName(teamName: String) = launch(_teamLiveData) { teamApi.updateTeamName(UpdateTeamNameRequest(teamName)) }

    fun updateTeamRoute(body: UpdateTeamRouteRequest) = launch(_teamLiveData) { teamApi.updateTeamRoute(body) }
}
