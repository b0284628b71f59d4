/*
 * Shows a screen titled serve_tire_monitor_title. start hands over the device code as the String
 * extra "deviceCode", which is the key a reader of the Intent must use, and sets nothing else.
 */
package com.norronor.app.ui.serve.tire

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Tyre pressures of a device. Shown in its plainest form: the title. */
class TireMonitorActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context, deviceCode: String) {
            context.startActivity(Intent(context, TireMonitorActivity::class.java).putExtra("deviceCode", deviceCode))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.serve_tire_monitor_title))
    }
}
