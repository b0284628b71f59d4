/*
 * Exercises AuthModel's avatar, person centre, VIP price, pre-pay, feedback and account-deletion
 * calls against a local AppServer with a signed-in session. startServer and signIn run before
 * every test so a token is present. Each call uses a new AuthModel, and await blocks until the
 * LiveData it fills has a value. Server helpers such as addVipPrice and addCancelReason seed data,
 * while payments, feedbacks, smsCode and cancelApplied read back what the server recorded.
 */
package com.norronor.app.model

import com.motuofans.server.AppServer
import com.norronor.app.base.api.await
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.model.observable.AccountDeleteApplyLiveData
import com.norronor.app.ui.signIn
import com.norronor.app.ui.startServer
import com.norronor.category.model.enums.PayTypeEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountModelsTest {
    private val server = AppServer()
    private val phone = "13800000000"

    @Before
    fun setUp() {
        startServer(server)
        signIn(server, phone)
    }

    @After
    fun tearDown() = server.stop()

    // A new avatar is answered with the avatar sent, and the person centre then stores it
    @Test
    fun profileAvatarAndPersonCentre() {
        // The avatar is set first; the person centre call then copies the avatar and nickname into
        // LocalStorage, and the nickname is expected to equal the signed-in phone.
        assertEquals("a.png", await(AuthModel().apply { updateAvatar("a.png") }.updateAvatarLiveData).data)
        val info = await(AuthModel().apply { personCenterInfo() }.personInfoLiveData)
        assertEquals("a.png", info.data!!.avatar)
        assertEquals("a.png", LocalStorage.getString("key_avatar"))
        assertEquals(phone, LocalStorage.getString("key_nick_name"))
    }

    // The prices come from the server; a pre-pay makes an order that the billing side
    // leaves unpaid; an unknown price fails
    @Test
    fun vipPricesAndUnpaidPrePay() {
        server.addVipPrice("p1", "月卡", "30")
        // Exactly one price was added, so the list returned must have one entry.
        assertEquals(1, await(AuthModel().apply { priceList() }.priceListLiveData).data!!.size)
        assertTrue(await(AuthModel().apply { prePay("p1", PayTypeEnum.WeChatPay) }.prePayLiveData).isSuccess)
        // single also fails if the pre-pay created more than one order; WeChatPay is expected to
        // reach the server as payType wechat.
        val order = server.payments().single()
        assertEquals("wechat", order["payType"])
        assertEquals(false, order["paid"])
        assertFalse(await(AuthModel().apply { prePay("nope", PayTypeEnum.AliPay) }.prePayLiveData).isSuccess)
    }

    // Feedback reaches the server; deletion needs a listed reason and the code sent, and
    // only a success tells AccountDeleteApplyLiveData
    @Test
    fun feedbackAndAccountDeletion() {
        // AccountDeleteApplyLiveData is a shared object, so it is cleared first so that a value
        // left by an earlier test cannot satisfy the checks below.
        AccountDeleteApplyLiveData.value = null
        assertTrue(await(AuthModel().apply { feedBack("好用") }.feedbackLiveData).isSuccess)
        assertEquals(listOf("好用"), server.feedbacks())

        server.addCancelReason("不再使用")
        assertEquals(listOf("不再使用"), await(AuthModel().apply { getCancelReasons() }.cancelReasonLiveData).data)
        await(AuthModel().apply { cancelSendCode() }.cancelReasonSendCodeLiveData)
        // The wrong code x fails and leaves AccountDeleteApplyLiveData null. A fresh code is then
        // sent before the retry with the code the server issued.
        assertFalse(await(AuthModel().apply { cancelApply("不再使用", "x") }.cancelReasonApplyLiveData).isSuccess)
        assertNull(AccountDeleteApplyLiveData.value)
        await(AuthModel().apply { cancelSendCode() }.cancelReasonSendCodeLiveData)
        assertTrue(await(AuthModel().apply { cancelApply("不再使用", server.smsCode(phone)) }.cancelReasonApplyLiveData).isSuccess)
        assertEquals(phone, AccountDeleteApplyLiveData.value)
        assertEquals(listOf(phone), server.cancelApplied())
    }
}
