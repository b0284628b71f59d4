/*
 * Exercises SettingActivity for an account that is signed in against AppServer. It covers the
 * version label, the user agreement, the logout confirmation, the log switch and log sharing. The
 * agreement comes from a server property and is handed to WebViewActivity as HTML under a fixed
 * title. Logout goes through a DialogFragment; after confirmation, the app token is cleared and
 * sign-in is opened. The log entries either share a file through the app's FileProvider or toast
 * that no log was found.
 */
package com.norronor.app.ui.user.setting

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.base.webview.WebViewActivity
import com.norronor.app.ui.idleUntil
import com.norronor.app.ui.resetFileProvider
import com.norronor.app.ui.signIn
import com.norronor.app.ui.startServer
import com.norronor.app.ui.user.login.SignInActivity
import com.norronor.app.util.CrashUtils
import com.norronor.library_amap.common.OpenSdkConstants
import com.norronor.library_amap.service.MapService
import com.norronor.util.YMLogUtils
import com.norronor.util.YMSharedPreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val server = AppServer()

    @Before
    fun setUp() {
        startServer(server)
        // Signing in needs the server started on the line before, and it gives every test a stored
        // app token.
        signIn(server, "13800000000")
        resetFileProvider()
    }

    @After
    fun tearDown() = server.stop()

    // The service agreement comes from the server's property into the web view under its
    // title; logout after confirming clears the session and opens sign-in
    @Test
    fun agreementFromServerAndLogout() {
        // The property has to be on the server before the activity opens, because the agreement is
        // fetched from it when the entry is clicked.
        server.putProperty("motorfans-app-user-service-agreement", "<p>服务条款</p>")
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("v1.0.4", activity.findViewById<TextView>(R.id.settingVersion).text)
        activity.findViewById<View>(R.id.llUserAgreement).performClick()
        // The web view starts only after the server replies; peek leaves the intent in place, so
        // the next line can still take it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("用户服务协议", web.getStringExtra("title"))
        assertEquals("<p>服务条款</p>", web.getStringExtra("html"))

        activity.findViewById<View>(R.id.btnLogout).performClick()
        // The confirmation is shown as a DialogFragment and added asynchronously, so the test
        // waits for it before clicking its confirm button.
        idleUntil { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
        (activity.supportFragmentManager.fragments.single { it is DialogFragment } as DialogFragment)
            .requireView().findViewById<View>(R.id.confirmDialogConfirm).performClick()
        // Confirming removes the token from YMSharedPreferenceManager, so a null default comes
        // back.
        assertNull(YMSharedPreferenceManager.instance.getString(OpenSdkConstants.KEY_APP_TOKEN, null))
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // The log switch is kept and restored; a missing crash or SDK log (the switch not
    // yet on in this process) gives the toast; a present run log is shared as plain text through the FileProvider
    @Test
    fun logSwitchAndLogSharing() {
        // With the crash file deleted and YMLogUtils.logFile cleared, neither the run log nor the
        // crash log exists when the activity opens.
        File(CrashUtils.getCrashPath()).delete()
        YMLogUtils.logFile = null
        MapService.INSTANCE.init(RuntimeEnvironment.getApplication(), "key")
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // With no run log file, the log entry shows the not-found toast instead of starting a
        // share.
        activity.findViewById<View>(R.id.llLogControl).performClick()
        assertEquals("没有找到日志记录", ShadowToast.getTextOfLatestToast())
        // Checking the switch saves key_log_switch in LocalStorage, and a second SettingActivity
        // built afterwards reads it back as checked.
        activity.findViewById<CompoundButton>(R.id.settingLogSwitch).isChecked = true
        assertTrue(LocalStorage.getBoolean("key_log_switch"))
        assertTrue(Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<CompoundButton>(R.id.settingLogSwitch).isChecked)

        // The crash log entry also finds nothing, because the crash file was deleted at the start.
        activity.findViewById<View>(R.id.llLogCrash).performClick()
        assertEquals("没有找到日志记录", ShadowToast.getTextOfLatestToast())

        // Creating run.log in filesDir gives the log entry a file to share.
        YMLogUtils.createNewFile(activity.filesDir.path, "run.log")
        activity.findViewById<View>(R.id.llLogControl).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        // The URI uses the app's FileProvider authority and the "files" path that the provider
        // maps onto filesDir, followed by the file name.
        assertEquals("content://com.motuofans.app.android7.fileprovider/files/run.log",
            share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
    }
}
