package base.core.log

import android.util.Log

object LogRecorder {
    @JvmStatic
    fun record(msg: String) {
        Log.i("LogRecorder", msg)
    }
}
