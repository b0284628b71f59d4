package app.support.log

import android.util.Log

object DebugLog {
    @JvmStatic
    fun log(msg: String) {
        Log.d("DebugLog", msg)
    }

    @JvmStatic
    fun trace(msg: String) {
        Log.v("DebugLog", msg)
    }
}
