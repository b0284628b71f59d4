/*
 * Logs at debug level under the tag LogPrinter; @JvmStatic lets Java call LogPrinter.print
 * directly.
 */
package sdk.core.log

import android.util.Log

object LogPrinter {
    @JvmStatic
    fun print(msg: String) {
        Log.d("LogPrinter", msg)
    }
}
