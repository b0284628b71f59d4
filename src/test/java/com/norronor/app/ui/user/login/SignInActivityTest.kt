/*
 * Drives SignInActivity and the screens it opens under Robolectric, with a local AppServer for
 * codes and sessions and a WeChatServer standing in for WeChat's login API. setUp points the app
 * at both through system properties and then runs the app's post-consent initialisation. tearDown
 * restores AppModel.IP_DEFAULT_STATE, which the host-switch test changes. The tests cover SMS
 * sign-in box by box, WeChat sign-in with phone binding, a refused WeChat code, the agreement
 * links and the eight-tap host switch. nextStarted reads the activity each step opened.
 */
package com.norronor.app.ui.user.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.motuofans.server.WeChatServer
import com.norronor.app.AppDroid
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.webview.WebViewActivity
import com.norronor.app.ui.nextStarted
import com.norronor.app.ui.tab.MainTabActivity
import com.norronor.app.ui.user.login.bindphone.BindPhoneActivity
import com.norronor.app.ui.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {
    private val server = AppServer()
    private val weChat = WeChatServer("wx-app", "wx-secret")
    private val phone = "13800000002"

    @Before
    fun setUp() {
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        System.setProperty("wx.api", "http://127.0.0.1:${weChat.start(0)}")
        System.setProperty("wx.appid", "wx-app")
        System.setProperty("wx.secret", "wx-secret")
        // Runs after the properties are set, so the initialisation sees the local servers.
        AppDroid.instance.initAfterAgreePrivacy()
    }

    @After
    fun tearDown() {
        // IP_DEFAULT_STATE is global, so the switch made in eightTapsSwitchHost is undone for
        // later tests.
        AppModel.IP_DEFAULT_STATE = true
        server.stop()
        weChat.stop()
    }

    /**
     * !! turns a missing view into an immediate failure.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    // No code is sent before the agreement is ticked; then the code, typed box by box,
    // signs in; a wrong code empties the boxes
    @Test
    fun signInWithSmsCode() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.view<EditText>(R.id.etPhone).setText(phone)
        activity.view<View>(R.id.btnNext).performClick()
        assertEquals(activity.getString(R.string.sign_in_agree_tip), ShadowToast.getTextOfLatestToast())
        // A null code on the server shows that no send request reached it.
        assertNull(server.smsCode(phone))

        activity.view<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.view<View>(R.id.btnNext).performClick()
        // The code boxes appear once the server has accepted the send.
        waitFor(500) { activity.view<View>(R.id.llCode).visibility == View.VISIBLE }
        val code = server.smsCode(phone)!!
        val boxes = listOf(R.id.etCode1, R.id.etCode2, R.id.etCode3, R.id.etCode4).map { activity.view<EditText>(it) }

        // pasted into the first box, the digits spread over the four boxes
        val wrong = if (code == "0000") "1111" else "0000"
        // wrong is 0000 unless the real code is 0000, in which case it is 1111, so it can never
        // match.
        boxes[0].setText(wrong)
        waitFor(500) { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        assertTrue(boxes.all { it.text.isEmpty() })

        // Each digit goes into its own box; the fourth completes the code, which signs in, opens
        // the main shell and finishes this screen.
        code.forEachIndexed { i, digit -> boxes[i].setText(digit.toString()) }
        assertEquals(MainTabActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(activity.isFinishing)
    }

    // A WeChat code re-entering sign-in gets the token and user from WeChat, signs in,
    // and a user without phone binds one (BindPhoneActivity returns RESULT_OK) before the main shell
    @Test
    fun weChatSignInBindsPhone() {
        val intent = Intent(AppDroid.instance, SignInActivity::class.java).putExtra("key_code", "wx-code-1")
        // The key_code extra makes the screen sign in with WeChat on start. This user has no
        // phone, so BindPhoneActivity is started first.
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        val bind = nextStarted()
        assertEquals(BindPhoneActivity::class.java.name, bind.component!!.className)

        val activity = Robolectric.buildActivity(BindPhoneActivity::class.java, bind).setup().get()
        activity.view<EditText>(R.id.etPhone).setText(phone)
        activity.view<View>(R.id.tvSendCode).performClick()
        waitFor(500) { server.smsCode(phone) != null }
        activity.view<EditText>(R.id.etCode).setText(server.smsCode(phone))
        activity.view<View>(R.id.btnBind).performClick()
        waitFor(500) { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        // The bind screen's RESULT_OK is delivered to the sign-in screen by hand, and only then is
        // the main shell opened.
        shadowOf(signIn).receiveResult(bind, Activity.RESULT_OK, null)
        assertEquals(MainTabActivity::class.java.name, nextStarted().component!!.className)
    }

    // Error path: a code WeChat refuses (already used) ends in a toast, not a sign-in
    @Test
    fun refusedWeChatCodeShowsError() {
        val intent = Intent(AppDroid.instance, SignInActivity::class.java).putExtra("key_code", "wx-code-2")
        Robolectric.buildActivity(SignInActivity::class.java, intent).setup()
        // The first screen uses up wx-code-2, and its started activity is taken off the queue. The
        // toast is reset so that only the second attempt's toast counts.
        nextStarted()
        ShadowToast.reset()
        Robolectric.buildActivity(SignInActivity::class.java, intent).setup()
        waitFor(500) { ShadowToast.getTextOfLatestToast() == AppDroid.instance.getString(R.string.sign_in_wechat_fail) }
        // The refused code opens no screen.
        assertNull(shadowOf(AppDroid.instance).nextStartedActivity)
    }

    // The privacy link opens its URL; the service link opens the server's text
    @Test
    fun agreementTexts() {
        server.putProperty("motorfans-app-user-service-agreement", "<p>terms</p>")
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.view<View>(R.id.tvPrivacy).performClick()
        val privacy = Robolectric.buildActivity(WebViewActivity::class.java, nextStarted()).setup().get()
        // The privacy link loads a URL in the web view.
        assertEquals("http://app.example/privacy.html", shadowOf(privacy.view<WebView>(R.id.webView)).lastLoadedUrl)

        activity.view<View>(R.id.tvService).performClick()
        val service = Robolectric.buildActivity(WebViewActivity::class.java, nextStarted()).setup().get()
        // The service text is loaded as data, the server's HTML unchanged, under the agreement
        // title.
        assertEquals("<p>terms</p>", shadowOf(service.view<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        assertEquals(activity.getString(R.string.sign_in_agree_part2), service.view<TextView>(R.id.commonTitleText).text)
    }

    // 8 fast taps on the title switch the server and say so; 7 do not; the screen's next
    // code goes to the other server
    @Test
    fun eightTapsSwitchHost() {
        val other = AppServer()
        // The switched-to host comes from app.host.test, so a second server there shows where the
        // next request goes.
        System.setProperty("app.host.test", "http://127.0.0.1:${other.start(0)}/")
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.view<EditText>(R.id.etPhone).setText(phone)
        activity.view<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.view<View>(R.id.btnNext).performClick()
        // A code is sent first, which puts the screen on the code step where tvSendAgain can
        // resend.
        waitFor(500) { server.smsCode(phone) != null }
        val title = activity.view<TextView>(R.id.tvTitle)
        // Each tap is a single ACTION_DOWN stamped with the current uptime, so all eight fall
        // close together as fast taps.
        val tap = { title.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0)) }
        repeat(7) { tap() }
        assertTrue(AppModel.IP_DEFAULT_STATE)
        tap()
        // Idling lets anything the switch posted be shown before the views are searched.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppModel.IP_DEFAULT_STATE)
        // The tip names the new host from AppModel.HOST and must appear in exactly one view of the
        // window.
        val tip = activity.getString(R.string.sign_in_ip_change_tips, AppModel.HOST)
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, tip, View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, found.size)
        activity.view<View>(R.id.tvSendAgain).performClick()
        // The resend reaches the other server, which now holds a code for the phone.
        waitFor(500) { other.smsCode(phone) != null }
        other.stop()
    }
}
