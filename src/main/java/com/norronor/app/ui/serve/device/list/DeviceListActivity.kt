/*
 * Opens the addable-device list and shows only its title.
 */
package com.norronor.app.ui.serve.device.list

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** The devices that can be added. Shown in its plainest form: the title. */
class DeviceListActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, DeviceListActivity::class.java))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        // Only the title is set here; no list is loaded.
        viewDelegate.setTitle(getString(R.string.serve_device_list_title))
    }
}
