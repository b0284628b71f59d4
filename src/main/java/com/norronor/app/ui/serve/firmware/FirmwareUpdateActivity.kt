/*
 * Opens the firmware update screen and shows only its title.
 */
package com.norronor.app.ui.serve.firmware

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Firmware updates. Shown in its plainest form: the title. */
class FirmwareUpdateActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            // No extras are passed.
            context.startActivity(Intent(context, FirmwareUpdateActivity::class.java))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        // Only the title is set.
        viewDelegate.setTitle(getString(R.string.serve_firmware_update_title))
    }
}
