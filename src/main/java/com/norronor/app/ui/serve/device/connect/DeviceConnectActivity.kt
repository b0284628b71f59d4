/*
 * Opens the signal-source screen, whose whole setup is one read of the delegate's adapter.
 */
package com.norronor.app.ui.serve.device.connect

import android.content.Context
import android.content.Intent
import com.norronor.app.base.framework.BaseActivity

/** The signal-source screen: its title over the list of sources (nothing in the app fills or opens it yet). */
class DeviceConnectActivity : BaseActivity<DeviceConnectDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, DeviceConnectActivity::class.java))
        }
    }

    override fun getDelegateClass() = DeviceConnectDelegate::class.java

    override fun onCreate() {
        // Only reads the property; whatever its getter does on first access is all the setup this
        // screen does.
        viewDelegate.signalSourceAdapter
    }
}
