/*
 * Opens the car list screen with its user_my_car title and nothing else. It takes no input from
 * its caller.
 */
package com.norronor.app.ui.user.car

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Shown in its plainest form: the title. */
class CarListActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, CarListActivity::class.java))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    /**
     * The title is read from resources each time the activity is created, so a recreation after a
     * language change picks up the new text.
     */
    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.user_my_car))
    }
}
