/*
 * debug and info log at their own levels under the tag LogUtil; @JvmStatic lets Java call them
 * statically.
 */
package support.util.log

import android.util.Log

object LogUtil {
    @JvmStatic
    fun debug(msg: String) {
        Log.d("LogUtil", msg)
    }

    @JvmStatic
    fun info(msg: String) {
        Log.i("LogUtil", msg)
    }
}
