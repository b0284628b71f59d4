package app.util.log

import android.util.Log

object Logger {
    @JvmStatic
    fun debug(msg: String) {
        Log.d("Logger", msg)
    }
}
