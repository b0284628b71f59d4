/*
 * Writes a debug message to Logcat under the fixed tag logDebug.
 */
package debug.app.log

import android.util.Log

fun logDebug(msg: String) {
    Log.d("logDebug", msg)
}
