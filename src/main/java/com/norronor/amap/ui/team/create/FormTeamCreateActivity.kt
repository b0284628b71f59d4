/*
 * Shows the user's travel team on a map. onCreate observes HomeModel's team LiveData, which fills
 * the member list and marks and marks the route's destination, and then requests the team. An MQTT
 * listener moves a member's mark whenever that member's location arrives. The listener is added in
 * onCreate and removed in onDestroy.
 */
package com.norronor.amap.ui.team.create

import android.app.Activity
import android.content.Intent
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.norronor.amap.api.responses.TeamTopicLocationChange
import com.norronor.amap.common.MqttTopics
import com.norronor.app.model.HomeModel
import library.common.framework.logic.ViewModelProviders
import org.eclipse.paho.client.mqttv3.MqttMessage
import support.mqtt.core.topic.MqttSubscriptions

/**
 * The team map of the user's team: its members and its route's end, loaded from the server; while
 * it is open, a member's mark follows the team's member-location topic.
 */
class FormTeamCreateActivity : BaseFormTeamCreateActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity, teamId: String) {
            activity.startActivity(Intent(activity, FormTeamCreateActivity::class.java).putExtra("teamId", teamId))
        }
    }

    private val homeModel by lazy { ViewModelProviders.of(this, HomeModel::class.java) }

    /**
     * Kept in a field so that onDestroy removes the very instance that onCreate added. Messages on
     * any other topic are ignored.
     */
    private val locationListener: (String, MqttMessage) -> Unit = { topic, message ->
        if (topic == MqttTopics.INSTANCE.topic_teamMemberLocationChange) {
            addOrUpdateMemberMarkByTopic(Gson().fromJson(message.toString(), TeamTopicLocationChange::class.java))
        }
    }

    override fun onCreate() {
        homeModel.myTravelTeamLiveData.observe {
            // A failed answer leaves the list and marks as they were.
            if (it.isSuccess) {
                // Set to null when the team or its member list is absent.
                viewDelegate.memberAdapter.dataSource = it.data?.members
                viewDelegate.memberAdapter.notifyDataSetChanged()
                addAllMemberMark()
                // A destination is marked only when the team has a route.
                it.data?.route?.let { route -> addEndPoint(LatLng(route.destinationLatitude, route.destinationLongitude)) }
            }
        }
        homeModel.myTravelTeam()
        MqttSubscriptions.addListener(locationListener)
    }

    override fun onDestroy() {
        MqttSubscriptions.listeners.remove(locationListener)
        super.onDestroy()
    }
}
