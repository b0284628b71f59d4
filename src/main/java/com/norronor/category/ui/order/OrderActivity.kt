/*
 * Opens the order screen on a chosen tab and shows only its title, through a delegate that offers
 * nothing but a title.
 */
package com.norronor.category.ui.order

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate
import com.norronor.category.model.enums.OrderStateEnum

/** Shown in its plainest form: the title. */
class OrderActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, state: OrderStateEnum) {
            // The enum goes in as a Serializable extra under "state", so a reader must use
            // getSerializableExtra with that key and cast the result to OrderStateEnum.
            activity.startActivity(Intent(activity, OrderActivity::class.java).putExtra("state", state))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        // The title stays the same whichever tab state was passed in.
        viewDelegate.setTitle(getString(R.string.order_title))
    }
}
