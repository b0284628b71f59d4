/*
 * Drives HomeFragment, hosted in a plain activity, against a local AppServer. Two phones are
 * signed in before each test, and the later one, 13800000000, holds the session the screens use.
 * Content arrives over HTTP on background threads, so every check polls with idleUntil or waitFor
 * instead of idling once. The team test also starts a Moquette broker and the app's MqttService,
 * so that a location change is pushed through MQTT. After each test the hosts are destroyed and
 * the server is stopped.
 */
package com.norronor.app.ui.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.amap.api.requests.UpdateLocationChangeRequest
import com.norronor.amap.api.requests.UpdateTeamRouteRequest
import com.norronor.amap.common.MqttTopics
import com.norronor.amap.model.TeamModel
import com.norronor.amap.ui.team.create.FormTeamCreateActivity
import com.norronor.app.api.responses.HomeModuleInfo
import com.norronor.app.base.api.await
import com.norronor.app.base.framework.BaseFragment
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.model.enums.HomeModuleEnum
import com.norronor.app.ui.destroyHosts
import com.norronor.app.ui.host
import com.norronor.app.ui.idleUntil
import com.norronor.app.ui.message.MessageCenterActivity
import com.norronor.app.ui.serve.action.ActionActivity
import com.norronor.app.ui.signIn
import com.norronor.app.ui.startBroker
import com.norronor.app.ui.startServer
import com.norronor.app.ui.tapInList
import com.norronor.app.ui.waitFor
import com.norronor.app.ui.user.calendar.CalendarActivity
import com.norronor.app.ui.user.page.PersonPageActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yunmoxx.store.mqtt.MqttService
import io.moquette.broker.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.mqtt.core.topic.MqttSubscriptions
import support.mqtt.core.topic.TopicSubscription
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val server = AppServer()

    @Before
    fun setUp() {
        startServer(server)
        signIn(server, "13900000001")
        // 13900000001 is signed in first so the server has a second user, and the later sign-in
        // leaves 13800000000's token as the stored one.
        signIn(server, "13800000000")
    }

    @After
    fun tearDown() {
        destroyHosts()
        server.stop()
    }

    // The index from the server fills the mood header and 摩旅达人; a pull reloads
    // and the refresh finishes
    @Test
    fun feedShowsIndexAndPullReloads() {
        server.addMood(null, "晴天", "出发吧")
        val activity = host(HomeFragment.newInstance())
        // The header is filled only after the index request answers, so the test polls on the
        // title text.
        idleUntil { activity.findViewById<TextView>(R.id.tvMoodTitle).text == "晴天" }
        assertEquals("出发吧", activity.findViewById<TextView>(R.id.tvMoodDesc).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.moLvDaRenLayout).visibility)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvMoLvDaRen).adapter!!.itemCount)

        // A second mood added before the pull must appear after the reload, so the banner's count
        // of 2 shows that the pull fetched again.
        server.addMood(null, "雨天", "慢行")
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoRefresh()
        // isRefreshing turning false shows that the reload finished the refresh.
        idleUntil { !refresh.isRefreshing }
        assertEquals(2, activity.findViewById<View>(R.id.headBanner).let { (it as com.youth.banner.Banner<*, *>).adapter.realCount })
    }

    // Grid tiles open their screens; a star's row opens their page, its
    // button switches the follow on the server and the row shows it; the message icon opens messages
    @Test
    fun tilesRowsAndFollowButton() {
        val activity = host(HomeFragment.newInstance())
        val grid = activity.findViewById<RecyclerView>(R.id.rvModel)
        // A child count of 7 means all tiles are laid out; tiles 5 and 0 are picked by position,
        // so reordering the modules changes which screen opens.
        idleUntil { grid.childCount == 7 }
        tapInList(grid, grid.getChildAt(5))
        assertEquals(CalendarActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tapInList(grid, grid.getChildAt(0))
        assertEquals(ActionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val stars = activity.findViewById<RecyclerView>(R.id.rvMoLvDaRen)
        idleUntil { stars.childCount == 1 }
        fun button() = stars.getChildAt(0).findViewById<TextView>(R.id.btnState)
        assertEquals("关注", button().text)
        tapInList(stars, button())
        // The row is rebound only after the server answers the follow, so its text is polled.
        idleUntil { stars.childCount == 1 && button().text == "已关注" }
        // Tapping the button must not also open the person page.
        assertFalse(shadowOf(activity).nextStartedActivity != null)
        tapInList(stars, stars.getChildAt(0).findViewById(R.id.tvName))
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(PersonPageActivity::class.java.name, page.component!!.className)
        // The page receives the star's user id as the userId extra.
        assertEquals("1", page.getStringExtra("userId"))

        activity.findViewById<View>(R.id.ivMessage).performClick()
        assertEquals(MessageCenterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // The team tile (filtered out of the grid by HomeDelegate: the test puts it in)
    // opens the team map of the user's team from the server: members marked at their reported
    // positions, none for one with no position yet, the route's end; a location message on the
    // broker moves a member's mark
    @Test
    fun teamTileShowsTeamMapFollowingMembers() {
        fun userId() = LocalStorage.getString("key_user_id")!!
        // report sends a position for whoever is signed in at that moment, because userId reads
        // the stored key_user_id.
        fun report(lat: Double, lng: Double) = await(TeamModel().apply { updateLocation(UpdateLocationChangeRequest(userId(), lat, lng, "APP")) }.locationLiveData)
        // 13800000000 creates the team and sets its route; the route's end latitude, 30.4, is
        // checked on the map later.
        await(TeamModel().apply { createTeam("RIDE") }.teamLiveData)
        await(TeamModel().apply { updateTeamRoute(UpdateTeamRouteRequest(null, 30.2, 120.1, null, 30.4, 120.2)) }.teamLiveData)
        report(30.27, 120.13)
        val captain = userId()
        // Both phones join with the first user's team code; after the loop the session belongs to
        // 13700000000.
        for (phone in listOf("13900000001", "13700000000")) {
            signIn(server, phone)
            await(TeamModel().apply { joinTeam(server.teamCode("13800000000")!!) }.teamLiveData)
        }
        // 13700000000 joins but never reports a position, so the map must leave it unmarked.
        val silent = userId()
        // 13900000001 signs back in, reports 30.28, 120.14 and is the viewer of the map below.
        signIn(server, "13900000001")
        report(30.28, 120.14)

        val broker = Server()
        val publisher = startBroker(broker, CountDownLatch(1))
        try {
            val home = HomeFragment.newInstance()
            val activity = host(home)
            val grid = activity.findViewById<RecyclerView>(R.id.rvModel)
            idleUntil { grid.childCount == 7 }
            // viewDelegate is private in BaseFragment, so it is read by reflection to reach the
            // grid's adapter.
            val delegate = BaseFragment::class.java.getDeclaredField("viewDelegate").apply { isAccessible = true }.get(home) as HomeDelegate
            // GroupCreate's state, label and icon form a HomeModuleInfo, which is appended as the
            // eighth tile at position 7.
            HomeModuleEnum.GroupCreate.run { delegate.homeModuleAdapter.dataSource.add(HomeModuleInfo(state, activity.getString(descRes), icon)) }
            delegate.homeModuleAdapter.notifyDataSetChanged()
            idleUntil { grid.childCount == 8 }
            tapInList(grid, grid.getChildAt(7))
            // The team screen is built from the intent recorded when the tile was tapped, so it
            // gets the extras that the tile put in.
            val map = Robolectric.buildActivity(FormTeamCreateActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
            val team = map.get()
            // Only 13800000000 and 13900000001 reported positions, so two markers are expected.
            waitFor { team.memberMarkerMaps.size == 2 }
            assertEquals(setOf(captain, userId()), team.memberMarkerMaps.keys)
            assertFalse(team.memberMarkerMaps.containsKey(silent))
            // Each marker sits at the point its user reported: latitude 30.28 for the viewer and
            // longitude 120.13 for the team's creator.
            assertEquals(30.28, team.memberMarkerMaps[userId()]!!.position.latitude, 1e-9)
            assertEquals(120.13, team.memberMarkerMaps[captain]!!.position.longitude, 1e-9)
            assertEquals(30.4, team.endMarker.position.latitude, 1e-9)

            // subscribed as the shell does for a team; the message is kept for the subscription
            MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_teamMemberLocationChange))
            // The JSON carries the captain's id with a new point, 30.3 and 120.1, and is published
            // with QoS 1.
            publisher.publish(MqttTopics.INSTANCE.topic_teamMemberLocationChange,
                """{"userId":"$captain","appLatitude":30.3,"appLongitude":120.1}""".toByteArray(), 1, true)
            // startCommand opens the MQTT session under the clientId given in the intent.
            val mqtt = Robolectric.buildService(MqttService::class.java, Intent().putExtra("clientId", "13900000001")).create().startCommand(0, 1)
            // 3000 tries allow at least 30 s for the broker round trip.
            waitFor(3000) { team.memberMarkerMaps[captain]!!.position.latitude == 30.3 }
            assertEquals(120.1, team.memberMarkerMaps[captain]!!.position.longitude, 1e-9)
            map.pause().stop().destroy()
            mqtt.destroy()
        } finally {
            // The subscription and listener collections are static, so they are cleared whether or
            // not the test passed, keeping them from reaching the next test.
            MqttSubscriptions.subscriptions.clear()
            MqttSubscriptions.listeners.clear()
            publisher.disconnect()
            broker.stopServer()
        }
    }
}
