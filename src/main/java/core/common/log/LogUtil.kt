/*
 * Writes debug and error messages to Logcat under the fixed tag LogUtil.
 */
package core.common.log

import android.util.Log

object LogUtil {
    @JvmStatic
    fun debug(msg: String) {
        Log.d("LogUtil", msg)
    }

    @JvmStatic
    fun error(msg: String) {
        Log.e("LogUtil", msg)
    }
}
