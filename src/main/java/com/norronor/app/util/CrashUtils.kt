/*
 * Returns only the path; neither the crash folder nor the file is created here.
 */
package com.norronor.app.util

import java.io.File
import library.common.App

/** Where the crash log is kept: crash/crash.log in the app's files. */
object CrashUtils {
    @JvmStatic
    fun getCrashPath(): String = File(App.getInstance().applicationContext.filesDir, "crash/crash.log").path
}
