package com.norronor.app.ui.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.app.ui.destroyHosts
import com.norronor.app.ui.host
import com.norronor.app.ui.idleUntil
import com.norronor.app.ui.message.MessageCenterActivity
import com.norronor.app.ui.serve.action.ActionActivity
import com.norronor.app.ui.signIn
import com.norronor.app.ui.startServer
import com.norronor.app.ui.tapInList
import com.norronor.app.ui.user.calendar.CalendarActivity
import com.norronor.app.ui.user.page.PersonPageActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val server = AppServer()

    @Before
    fun setUp() {
        startServer(server)
        signIn(server, "13900000001")
        signIn(server, "13800000000")
    }

    @After
    fun tearDown() {
        destroyHosts()
        server.stop()
    }

    // J-APP-12 (+ S4): the index from the server fills the mood header and 摩旅达人; a pull reloads
    // and the refresh finishes
    @Test
    fun feedShowsIndexAndPullReloads() {
        server.addMood(null, "晴天", "出发吧")
        val activity = host(HomeFragment.newInstance())
        idleUntil { activity.findViewById<TextView>(R.id.tvMoodTitle).text == "晴天" }
        assertEquals("出发吧", activity.findViewById<TextView>(R.id.tvMoodDesc).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.moLvDaRenLayout).visibility)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvMoLvDaRen).adapter!!.itemCount)

        server.addMood(null, "雨天", "慢行")
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoRefresh()
        idleUntil { !refresh.isRefreshing }
        assertEquals(2, activity.findViewById<View>(R.id.headBanner).let { (it as com.youth.banner.Banner<*, *>).adapter.realCount })
    }

    // J-APP-13 (+ S1), J-APP-14: grid tiles open their screens; a star's row opens their page, its
    // button switches the follow on the server and the row shows it; the message icon opens messages
    @Test
    fun tilesRowsAndFollowButton() {
        val activity = host(HomeFragment.newInstance())
        val grid = activity.findViewById<RecyclerView>(R.id.rvModel)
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
        idleUntil { stars.childCount == 1 && button().text == "已关注" }
        assertFalse(shadowOf(activity).nextStartedActivity != null)
        tapInList(stars, stars.getChildAt(0).findViewById(R.id.tvName))
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(PersonPageActivity::class.java.name, page.component!!.className)
        assertEquals("1", page.getStringExtra("userId"))

        activity.findViewById<View>(R.id.ivMessage).performClick()
        assertEquals(MessageCenterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
