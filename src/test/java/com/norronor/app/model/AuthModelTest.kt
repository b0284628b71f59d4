/*
 * Covers AuthModel sign-in by SMS code, user info, logout, WeChat login followed by phone binding,
 * and the 401 sign-out path, all against a local AppServer. The token lives in
 * YMSharedPreferenceManager under KEY_APP_TOKEN and the profile lives in LocalStorage, and the
 * tests read both directly to see what each call stored or removed. NotifyBindMqttLiveData is
 * reset to null before each test, so any true or false seen later comes from that test's own
 * calls. The test also subscribes to EventBus to catch the Message posted on a 401.
 */
package com.norronor.app.model

import android.os.Looper
import android.os.Message
import com.motuofans.server.AppServer
import com.norronor.app.api.requests.WechatLoginRequest
import com.norronor.app.base.api.await
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.model.observable.NotifyBindMqttLiveData
import com.norronor.library_amap.common.OpenSdkConstants
import com.norronor.library_amap.service.MapService
import com.norronor.util.YMSharedPreferenceManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthModelTest {
    private val server = AppServer()
    private val phone = "13800000000"
    private val messages = mutableListOf<Message>()

    private val token: String?
        get() = YMSharedPreferenceManager.instance.getString(OpenSdkConstants.KEY_APP_TOKEN, null)

    @Subscribe
    fun onMessage(msg: Message) {
        messages.add(msg)
    }

    @Before
    fun setUp() {
        // start(0) lets the server take a free port and returns it. The host property is set
        // before any model is built so calls go to that port.
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        MapService.INSTANCE.init(RuntimeEnvironment.getApplication(), "key")
        NotifyBindMqttLiveData.value = null
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.stop()
    }

    // The server's code signs in, the session is stored and the
    // MQTT bind is signalled; userInfo then works on the stored token; logout clears it
    @Test
    fun signInWithSentCodeThenUserInfoThenLogout() {
        assertTrue(await(AuthModel().apply { sendCode(phone) }.sendCodeLiveData).isSuccess)
        // smsCode reads the code the server issued for this phone, so sendCode has to run first.
        val user = await(AuthModel().apply { signIn(phone, server.smsCode(phone)) }.userInfoLiveData)
        assertTrue(user.isSuccess)
        assertEquals(user.data!!.token, token)
        assertEquals(phone, LocalStorage.getString("key_phone"))
        assertEquals(user.data!!.id, LocalStorage.getString("key_user_id"))
        assertTrue(LocalStorage.getString("key_user_info")!!.contains(user.data!!.token!!))
        assertEquals(true, NotifyBindMqttLiveData.value)

        // A new AuthModel shares nothing with the sign-in one except the stored token, so this
        // call shows the stored session is enough.
        val again = await(AuthModel().apply { userInfo() }.userInfoLiveData)
        assertEquals(user.data!!.id, again.data!!.id)

        AuthModel().logout()
        assertNull(token)
        assertNull(LocalStorage.getString("key_user_id"))
        assertNull(LocalStorage.getString("key_user_info"))
        // The cleared token and storage are checked right away, but the false value on
        // NotifyBindMqttLiveData is only seen after the main looper runs its pending tasks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, NotifyBindMqttLiveData.value)
    }

    // Error path: a wrong code fails and leaves no token behind
    @Test
    fun wrongCodeFailsAndRemovesToken() {
        // Storing an old token first shows that a failed sign-in removes an earlier token, not
        // merely that none is added.
        YMSharedPreferenceManager.instance.putString(OpenSdkConstants.KEY_APP_TOKEN, "old")
        await(AuthModel().apply { sendCode(phone) }.sendCodeLiveData)
        // Chooses a six-digit code that differs from the issued one whichever code the server
        // picked.
        val wrong = if (server.smsCode(phone) == "000000") "000001" else "000000"
        assertFalse(await(AuthModel().apply { signIn(phone, wrong) }.userInfoLiveData).isSuccess)
        assertNull(token)
        assertNull(NotifyBindMqttLiveData.value)
    }

    // A WeChat account without a phone keeps its token but no profile; binding
    // a phone with its code (sent with that token) stores the profile
    @Test
    fun wechatLoginWithoutPhoneThenBindPhone() {
        val request = WechatLoginRequest("openid-1", "union-1", "", "wx-code", "Rider", null, null, null, null, null, "")
        val wechat = await(AuthModel().apply { wechatLogin(request) }.wechatInfoLiveData)
        assertEquals(wechat.data!!.token, token)
        // The WeChat token is stored but no user id is, so the following sendCode and bind run
        // under that token alone.
        assertNull(LocalStorage.getString("key_user_id"))

        await(AuthModel().apply { sendCode(phone) }.sendCodeLiveData)
        val bound = await(AuthModel().apply { wechatBindPhone(phone, server.smsCode(phone)) }.wechatBindPhoneLiveData)
        // Binding is expected to keep the account id from the WeChat login and to store the phone
        // and signal the MQTT bind.
        assertEquals(wechat.data!!.id, bound.data!!.id)
        assertEquals(phone, LocalStorage.getString("key_phone"))
        assertEquals(true, NotifyBindMqttLiveData.value)
    }

    // Server side: userInfo on a token the server does not know -> HTTP 401 -> the
    // sign-out Message on EventBus, and a failed result
    @Test
    fun unknownTokenGets401() {
        // The server does not know this token, so userInfo gets HTTP 401, which yields both the
        // failed result and a single sign-out Message.
        YMSharedPreferenceManager.instance.putString(OpenSdkConstants.KEY_APP_TOKEN, "stale")
        val result = await(AuthModel().apply { userInfo() }.userInfoLiveData)
        assertFalse(result.isSuccess)
        assertEquals("401", result.code)
        assertEquals(401, messages.single().arg1)
    }
}
