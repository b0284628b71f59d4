/*
 * Two Robolectric tests of team features: the map activity's member and end markers, and
 * TeamModel's requests against an in-process AppServer. The first test reaches the member adapter
 * by reflection and checks memberMarkerMaps and the map camera after each marker call. The second
 * signs in over HTTP and stores the token where the app reads it. It then checks the LiveData
 * results of create, join and location requests, waiting for each one because the model delivers
 * them asynchronously.
 */
package com.norronor.amap.ui.team

import android.content.Intent
import com.amap.api.maps.model.LatLng
import com.motuofans.server.AppServer
import com.norronor.amap.api.requests.UpdateLocationChangeRequest
import com.norronor.amap.api.responses.TeamMember
import com.norronor.amap.api.responses.TeamTopicLocationChange
import com.norronor.amap.model.TeamModel
import com.norronor.amap.ui.team.create.FormTeamCreateActivity
import com.norronor.amap.ui.team.create.FormTeamCreateDelegate
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.ui.waitFor
import com.norronor.library_amap.common.OpenSdkConstants
import com.norronor.library_amap.service.MapService
import com.norronor.util.YMSharedPreferenceManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TeamTest {
    private val app = RuntimeEnvironment.getApplication()

    // Member marks by list and by the location topic, the end mark, camera moves
    @Test
    fun teamMapMarksMembersAndEnd() {
        val controller = Robolectric.buildActivity(FormTeamCreateActivity::class.java,
            Intent(app, FormTeamCreateActivity::class.java).putExtra("teamId", "1")).setup()
        val activity = controller.get()
        // viewDelegate is a field declared on BaseActivity, so it is read by reflection with
        // access forced.
        val delegate = BaseActivity::class.java.getDeclaredField("viewDelegate").apply { isAccessible = true }.get(activity) as FormTeamCreateDelegate
        // Only u1 is expected to get a mark from the list. u2 has a zero position and a different
        // third field.
        delegate.memberAdapter.setDataSource(mutableListOf(TeamMember("u1", null, 1, 30.27, 120.13),
            TeamMember("u2", null, 0, 0.0, 0.0)))
        activity.addAllMemberMark()
        waitFor(300) { activity.memberMarkerMaps.isNotEmpty() }
        assertEquals(setOf("u1"), activity.memberMarkerMaps.keys)
        // A topic message for a member with no mark adds a mark for that member.
        activity.addOrUpdateMemberMarkByTopic(TeamTopicLocationChange("u2", 30.30, 120.10))
        waitFor(300) { activity.memberMarkerMaps.size == 2 }
        assertEquals(30.30, activity.memberMarkerMaps["u2"]!!.position.latitude, 1e-9)
        // For a member who already has a mark, the same entry is moved to the new position.
        activity.addOrUpdateMemberMarkByTopic(TeamTopicLocationChange("u1", 30.31, 120.11))
        waitFor(300) { activity.memberMarkerMaps["u1"]!!.position.latitude == 30.31 }
        assertEquals(30.31, activity.memberMarkerMaps["u1"]!!.position.latitude, 1e-9)
        activity.includePointScaleMap(LatLng(30.4, 120.2)) // the members and the point all in view
        // The expected centre is 30.35, midway between the lowest latitude, 30.30, and the point's
        // 30.4.
        assertEquals(30.35, activity.aMap.target.latitude, 1e-9)
        activity.addEndPoint(LatLng(30.4, 120.2))
        // The end mark is animated, and the camera centres on the end point.
        assertTrue(activity.endMarker.isAnimated)
        assertEquals(LatLng(30.4, 120.2), activity.aMap.target)
        // Stepping through pause, stop and destroy releases the activity and its map.
        controller.pause().stop().destroy()
    }

    // Create a team, join it by its code, report a position; a wrong code and a stranger's
    // position are refused
    @Test
    fun teamRequests() {
        // start(0) returns the bound port, which becomes the app.host URL the app reads.
        val server = AppServer()
        val phone = "13800000000"
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        try {
            MapService.INSTANCE.init(app, "key")
            val http = OkHttpClient()
            val host = System.getProperty("app.host")
            // Asks for a code so the server has one for smsCode to return.
            http.newCall(Request.Builder().url("${host}api/auth/send-code?phone=$phone").post(ByteArray(0).toRequestBody()).build()).execute().close()
            val body = """{"phone":"$phone","code":"${server.smsCode(phone)}"}""".toRequestBody("application/json".toMediaType())
            val answer = http.newCall(Request.Builder().url("${host}api/auth/sign-in").post(body).build()).execute().body!!.string()
            // The token is taken from the sign-in JSON by regex and stored under KEY_APP_TOKEN, so
            // TeamModel's requests carry it.
            YMSharedPreferenceManager.instance.putString(OpenSdkConstants.KEY_APP_TOKEN, Regex("\"token\":\"([^\"]+)\"").find(answer)!!.groupValues[1])
            // This id makes the first location update one for the signed-in user.
            val userId = Regex("\"id\":\"([^\"]+)\"").find(answer)!!.groupValues[1]
            val model = TeamModel()
            model.createTeam("RIDE")
            waitFor(300) { model.teamLiveData.value != null }
            assertTrue(model.teamLiveData.value!!.isSuccess)
            // The prefixed code matches no team, and the server's failure message is checked.
            model.joinTeam("x" + server.teamCode(phone))
            waitFor(300) { model.teamLiveData.value?.isSuccess == false }
            assertEquals("no team with that code", model.teamLiveData.value!!.msg)
            // The code of the team this phone created is used, so the join succeeds.
            model.joinTeam(server.teamCode(phone)!!)
            waitFor(300) { model.teamLiveData.value?.isSuccess == true }
            model.updateLocation(UpdateLocationChangeRequest(userId, 30.2, 120.1, "APP"))
            waitFor(300) { model.locationLiveData.value != null }
            assertTrue(model.locationLiveData.value!!.isSuccess)
            // A position reported for another user id must be refused.
            model.updateLocation(UpdateLocationChangeRequest("someone-else", 30.2, 120.1, "APP"))
            waitFor(300) { model.locationLiveData.value?.isSuccess == false }
            assertFalse(model.locationLiveData.value!!.isSuccess)
        } finally {
            // Stopping in finally frees the server's port even when an assertion fails.
            server.stop()
        }
    }
}
