/*
 * Drives SplashActivity through its launch paths against a local AppServer: declining or accepting
 * the privacy dialog, and checking a stored session with the server. nextStarted polls the main
 * looper until the application records a started activity, because navigation may wait on network
 * replies. privacyButton finds the dialog by its class-name tag and clicks a button inside it. For
 * the session test, privacy is first marked agreed, the app is initialised and a user is signed in
 * through AuthModel; only then is the splash built.
 */
package com.norronor.app.ui

import android.os.Looper
import android.view.View
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.app.AppDroid
import com.norronor.app.base.api.await
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.model.AuthModel
import com.norronor.app.ui.tab.MainTabActivity
import com.norronor.app.ui.user.login.SignInActivity
import com.norronor.app.ui.user.privacy.PrivacyDialog
import com.norronor.library_amap.common.OpenSdkConstants
import com.norronor.util.YMSharedPreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until an activity is started, waiting for the network threads. */
fun nextStarted(): android.content.Intent {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        // Reading from the application catches a start from any activity, and each read consumes
        // one recorded intent, so a second splash yields its own start.
        shadowOf(AppDroid.instance).nextStartedActivity?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no activity started")
}

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val server = AppServer()

    @Before
    fun setUp() {
        // The server's chosen port becomes the app's host before any activity is built.
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
    }

    @After
    fun tearDown() = server.stop()

    private fun privacyButton(activity: SplashActivity, id: Int) {
        val dialog = activity.supportFragmentManager.findFragmentByTag(PrivacyDialog::class.java.simpleName) as PrivacyDialog
        dialog.requireView().findViewById<View>(id).performClick()
        // Idling runs whatever the click posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // First launch asks; declining closes the app and stores nothing
    @Test
    fun declinePrivacyFinishes() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        privacyButton(activity, R.id.confirmDialogCancel)
        assertTrue(activity.isFinishing)
        assertTrue(!LocalStorage.getBoolean("key_agree_privacy"))
    }

    // Agreeing stores the flag; with no token the user goes to sign-in
    @Test
    fun agreePrivacyWithoutTokenGoesToSignIn() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        privacyButton(activity, R.id.confirmDialogConfirm)
        assertTrue(LocalStorage.getBoolean("key_agree_privacy"))
        assertEquals(SignInActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(activity.isFinishing)
    }

    // A stored token and phone that the server knows go straight to the main shell;
    // a token the server no longer knows goes to sign-in
    @Test
    fun storedSessionIsCheckedWithServer() {
        LocalStorage.putBoolean("key_agree_privacy", true)
        // Privacy is stored as agreed and the post-agreement init is run directly, so this splash
        // shows no dialog and AuthModel can sign in.
        AppDroid.instance.initAfterAgreePrivacy()
        val model = AuthModel()
        model.sendCode("13800000001")
        await(model.sendCodeLiveData)
        model.signIn("13800000001", server.smsCode("13800000001")!!)
        assertTrue(await(model.userInfoLiveData).isSuccess)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(MainTabActivity::class.java.name, nextStarted().component!!.className)

        // The stored token is overwritten with a value the server never issued, so the server's
        // check fails and the second splash goes to sign-in.
        YMSharedPreferenceManager.instance.putString(OpenSdkConstants.KEY_APP_TOKEN, "forged")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(SignInActivity::class.java.name, nextStarted().component!!.className)
    }
}
