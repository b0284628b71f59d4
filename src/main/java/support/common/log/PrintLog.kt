/*
 * A top-level function that logs at debug level under the fixed tag printLog.
 */
package support.common.log

import android.util.Log

fun printLog(msg: String) {
    Log.d("printLog", msg)
}
