package com.norronor.amap.api;

import com.norronor.amap.api.requests.CreateTeamRequest;
import com.norronor.amap.api.requests.JoinTeamRequest;
import com.norronor.amap.api.requests.UpdateLocationChangeRequest;
import com.norronor.amap.api.requests.UpdateTeamNameRequest;
import com.norronor.amap.api.requests.UpdateTeamRouteRequest;
import com.norronor.amap.api.responses.TeamInfoResponse;
import com.norronor.app.base.framework.InfoResult;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The travel team endpoints: create a team, join one by its code, report the user's position, and
 * rename the team or set its route (the signed-in user's team).
 */
public interface TeamApi {

    @POST("api/team/create")
    Object createTeam(@Body CreateTeamRequest body, Continuation<? super InfoResult<TeamInfoResponse>> continuation);

    @POST("api/team/join")
    Object joinTeam(@Body JoinTeamRequest body, Continuation<? super InfoResult<TeamInfoResponse>> continuation);

    @POST("api/team/location")
    Object updateLocation(@Body UpdateLocationChangeRequest body, Continuation<? super InfoResult<Object>> continuation);

    @POST("api/team/name")
    Object updateTeamName(@Body UpdateTeamNameRequest body, Continuation<? super InfoResult<TeamInfoResponse>> continuation);

    @POST("api/team/route")
    Object updateTeamRoute(@Body UpdateTeamRouteRequest body, Continuation<? super InfoResult<TeamInfoResponse>> continuation);
}
