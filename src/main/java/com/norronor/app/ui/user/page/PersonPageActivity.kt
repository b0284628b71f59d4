/*
 * Opens a person page. The two start overloads differ only in whether a "userId" extra is present.
 * onCreate sets the same user_person_page title either way, and the delegate shows nothing else.
 */
package com.norronor.app.ui.user.page

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** A user's home page (the own one without a userId); shown in its plainest form: the title. */
class PersonPageActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PersonPageActivity::class.java))
        }

        @JvmStatic
        fun start(activity: Activity, userId: String) {
            // The id goes in as a String extra under "userId".
            activity.startActivity(Intent(activity, PersonPageActivity::class.java).putExtra("userId", userId))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.user_person_page))
    }
}
