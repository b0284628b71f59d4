/*
 * Tests UserFragment, the Mine tab, hosted in an activity against a local AppServer, with a user
 * signed in before each test. One test seeds points and orders on the server, waits for the
 * fragment's asynchronous loads, and checks the counters, profile, badge and the screens its
 * shortcuts start. The other posts an unauthorized Message on EventBus and checks the sign-out.
 * tearDown runs destroyHosts before stopping the server.
 */
package com.norronor.app.ui.user

import android.os.Message
import android.view.View
import android.widget.TextView
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.app.ui.destroyHosts
import com.norronor.app.ui.host
import com.norronor.app.ui.idleUntil
import com.norronor.app.ui.signIn
import com.norronor.app.ui.startServer
import com.norronor.app.ui.user.login.SignInActivity
import com.norronor.app.ui.user.setting.SettingActivity
import com.norronor.app.ui.vip.VipActivity
import com.norronor.category.ui.integral.detail.IntegralActivity
import com.norronor.library_amap.common.OpenSdkConstants
import com.norronor.util.YMSharedPreferenceManager
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserFragmentTest {
    private val server = AppServer()
    private val phone = "13800000000"

    @Before
    fun setUp() {
        startServer(server)
        signIn(server, phone)
    }

    @After
    fun tearDown() {
        destroyHosts()
        server.stop()
    }

    // Profile and points from the person centre, order counters from the orders held,
    // and the shortcuts open their screens (the points detail with the count shown)
    @Test
    fun mineShowsProfileOrdersAndShortcuts() {
        // The seed is 120 points, two orders waiting for payment and one waiting for receipt;
        // nothing waits for delivery, so that counter must read 0.
        server.addPoints(phone, 120)
        server.addOrder(phone, "waitPay")
        server.addOrder(phone, "waitPay")
        server.addOrder(phone, "waitReceive")
        val fragment = UserFragment.newInstance()
        val activity = host(fragment)
        idleUntil { activity.findViewById<TextView>(R.id.tvWaitPayCount).text == "2" }
        assertEquals("1", activity.findViewById<TextView>(R.id.tvWaitReceiveCount).text)
        assertEquals("0", activity.findViewById<TextView>(R.id.tvWaitDeliveryCount).text)
        // The points come by a different request than the order counters, so they are waited on
        // separately.
        idleUntil { activity.findViewById<TextView>(R.id.tvIntegral).text == "120" }
        // The nickname shown is the signed-in phone number.
        assertEquals(phone, activity.findViewById<TextView>(R.id.tvNickName).text)

        activity.findViewById<View>(R.id.tvInteralDetail).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(IntegralActivity::class.java.name, detail.component!!.className)
        // The detail screen receives the shown count as a string extra.
        assertEquals("120", detail.getStringExtra("integralCount"))
        activity.findViewById<View>(R.id.ivSetting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.ivBuyVip).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // 120 is above 99, so the unread badge shows 99+.
        fragment.setUnReadMessageCount(120)
        assertEquals("99+", activity.findViewById<TextView>(R.id.tvUnreadCount).text)
    }

    // App side: the 401 Message on EventBus reaches the Mine tab, which signs out
    // (token gone) and opens sign-in
    @Test
    fun unauthorizedMessageSignsOut() {
        val activity = host(UserFragment.newInstance())
        // arg1 401 marks the unauthorized case. The checks follow the post with no idling, so the
        // sign-out must complete during post.
        EventBus.getDefault().post(Message().apply { arg1 = 401 })
        assertNull(YMSharedPreferenceManager.instance.getString(OpenSdkConstants.KEY_APP_TOKEN, null))
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
