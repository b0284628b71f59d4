/*
 * Checks that LogUtils reaches the Android log only while the app is flagged debuggable, and that
 * its json and xml helpers log formatted output or an error. ShadowLog captures each line, and
 * logged joins one priority's messages so they can be searched.
 */
package library.common.util

import android.content.pm.ApplicationInfo
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogUtilsTest {
    private fun debuggable(on: Boolean) {
        val info = RuntimeEnvironment.getApplication().applicationInfo
        // Sets or clears only the debuggable bit and keeps the other flags, so one test can switch
        // LogUtils between logging and silence.
        info.flags = if (on) info.flags or ApplicationInfo.FLAG_DEBUGGABLE else info.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
    }

    /** Logger's lines for the given priority, borders and all. */
    private fun logged(type: Int) = ShadowLog.getLogs().filter { it.type == type }.joinToString("\n") { it.msg }

    @Test
    fun logsReachAndroidLogOnlyWhenDebuggable() {
        debuggable(true)
        LogUtils.e("tab %s failed", "Home")
        assertTrue(logged(Log.ERROR).contains("tab Home failed"))
        // Clears the lines from the debuggable run, so the empty check below sees only the calls
        // made with the flag cleared.
        ShadowLog.reset()
        debuggable(false)
        LogUtils.d(mapOf("k" to 1))
        LogUtils.e("tab %s failed", "Home")
        assertEquals(emptyList<ShadowLog.LogItem>(), ShadowLog.getLogs())
    }

    @Test
    fun jsonAndXmlAreFormattedOrReportedInvalid() {
        debuggable(true)
        LogUtils.json("  {\"a\":1}")
        assertTrue(logged(Log.DEBUG).contains("\"a\": 1"))
        LogUtils.json("42")
        LogUtils.xml("<a><b>")
        assertTrue(logged(Log.ERROR).contains("Invalid Json"))
        assertTrue(logged(Log.ERROR).contains("Invalid xml"))
        LogUtils.json(null)
        assertTrue(logged(Log.DEBUG).contains("Empty/Null json content"))
    }
}
