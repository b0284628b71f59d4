/*
 * Drives the password-change screen and the log file viewer under Robolectric against an AppServer
 * that is started before each test and stopped after it. changePassword signs in, then uses
 * AuthModel's reset flow with the SMS code the server issued to give the account a known origin
 * password. It then fills the three fields of PasswordUpdateActivity and clicks reset three times,
 * to see the local mismatch check, the server's rejection and finally success.
 * logFileShownAndShared writes a file under filesDir, opens LogFileDetailActivity with that path
 * in the "path" extra, checks the shown text and the share intent, and then opens a path that does
 * not exist.
 */
package com.norronor.app.ui.user.setting

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.app.base.api.await
import com.norronor.app.model.AuthModel
import com.norronor.app.ui.idleUntil
import com.norronor.app.ui.resetFileProvider
import com.norronor.app.ui.signIn
import com.norronor.app.ui.startServer
import com.norronor.app.ui.user.setting.forget.PasswordUpdateActivity
import com.norronor.app.ui.user.setting.log.LogFileDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PasswordAndLogScreensTest {
    /**
     * JUnit makes a new test instance for every test, so each test gets its own server.
     */
    private val server = AppServer()
    private val phone = "13800000000"

    @Before
    fun setUp() {
        // The server has to be running before the file provider is reset and before any sign-in or
        // model call uses it.
        startServer(server)
        resetFileProvider()
    }

    @After
    fun tearDown() = server.stop()

    // The eye shows the password; new and confirm must match; the server checks the
    // origin password (set by reset with its SMS code) and the screen closes on success
    @Test
    fun changePassword() {
        signIn(server, phone)
        // The reset code is requested first so that the server has a code for this phone, which
        // the next line reads back with server.smsCode.
        await(AuthModel().apply { resetPasswordSendCode(phone) }.resetPasswordSendCodeLiveData)
        // Resetting with that code sets "old-pass" as the origin password that the screen's server
        // check compares against later.
        assertTrue(await(AuthModel().apply { resetPassword(phone, server.smsCode(phone), "old-pass") }.resetPasswordLiveData).isSuccess)

        val activity = Robolectric.buildActivity(PasswordUpdateActivity::class.java).setup().get()
        fun field(id: Int) = activity.findViewById<EditText>(id)
        // Clicking the eye icon switches the new-password field to
        // HideReturnsTransformationMethod, so its text is shown plainly.
        activity.findViewById<View>(R.id.ivNewPass).performClick()
        assertEquals(HideReturnsTransformationMethod.getInstance(), field(R.id.etNewPass).transformationMethod)
        field(R.id.etOriginPass).setText("wrong")
        field(R.id.etNewPass).setText("new-pass")
        // The confirm text differs from the new one, so the first click is stopped by the local
        // mismatch check before the wrong origin password is ever sent.
        field(R.id.etConfirmNewPass).setText("other")
        activity.findViewById<View>(R.id.btnReset).performClick()
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast())

        field(R.id.etConfirmNewPass).setText("new-pass")
        activity.findViewById<View>(R.id.btnReset).performClick()
        // The server's answer arrives asynchronously, so the test idles until the server's message
        // shows up as the latest toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "wrong password" }
        // A rejected change leaves the screen open so the user can correct the origin password.
        assertFalse(activity.isFinishing)
        field(R.id.etOriginPass).setText("old-pass")
        activity.findViewById<View>(R.id.btnReset).performClick()
        // Only a successful change finishes the activity, and the success toast is already the
        // latest one by then.
        idleUntil { activity.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
    }

    // The file's text is shown and shared as plain text; a file that cannot
    // be read ends the progress instead of crashing
    @Test
    fun logFileShownAndShared() {
        val app = RuntimeEnvironment.getApplication()
        // The file has two lines, and the viewer must show the embedded newline exactly as
        // written.
        val file = File(app.filesDir, "crash.log").apply { writeText("line 1\nline 2") }
        val activity = Robolectric.buildActivity(LogFileDetailActivity::class.java,
            Intent(app, LogFileDetailActivity::class.java).putExtra("path", file.path)).setup().get()
        // The content is loaded off the main thread, so the test idles until the TextView holds
        // the whole file.
        idleUntil { activity.findViewById<TextView>(R.id.tvContent).text.toString() == "line 1\nline 2" }
        activity.findViewById<View>(R.id.commonTitleRight).performClick()
        // The title's right button starts a chooser; the share intent sits inside its
        // EXTRA_INTENT, and that inner intent carries the text/plain type.
        assertEquals("text/plain", shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        // This path names no file; the test only waits for the progress dialog to close, so a
        // failed read has to dismiss it.
        Robolectric.buildActivity(LogFileDetailActivity::class.java,
            Intent(app, LogFileDetailActivity::class.java).putExtra("path", "/no/such.log")).setup()
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
    }
}
