/*
 * Opens the address list screen with a choose flag and shows only its title, through a delegate
 * that offers nothing but a title.
 */
package com.norronor.category.ui.address

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Shown in its plainest form: the title. */
class AddressListActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        /**
         * JvmStatic lets Java callers write AddressListActivity.start without going through
         * Companion.
         */
        @JvmStatic
        fun start(activity: Activity, choose: Boolean) {
            // The flag is stored as a boolean extra under the exact key "choose", so any reader
            // must use that key.
            activity.startActivity(Intent(activity, AddressListActivity::class.java).putExtra("choose", choose))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        // The title comes from a string resource, so it follows the device locale.
        viewDelegate.setTitle(getString(R.string.address_list_title))
    }
}
