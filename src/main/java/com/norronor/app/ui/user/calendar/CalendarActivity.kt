/*
 * Opens the sign-day screen, which only sets its user_sign_day title. start needs an Activity and
 * adds no extras or flags.
 */
package com.norronor.app.ui.user.calendar

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Shown in its plainest form: the title. */
class CalendarActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, CalendarActivity::class.java))
        }
    }

    /**
     * Names the delegate class the base activity works with, so viewDelegate is a
     * TitleOnlyDelegate in onCreate.
     */
    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.user_sign_day))
    }
}
