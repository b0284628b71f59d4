/*
 * Opens the action screen with a tab and shows only its title.
 */
package com.norronor.app.ui.serve.action

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate
import com.norronor.app.model.enums.ActionTabEnum

/** Shown in its plainest form: the title. */
class ActionActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, tab: ActionTabEnum) {
            // The tab travels as a serializable extra under "tab".
            activity.startActivity(Intent(activity, ActionActivity::class.java).putExtra("tab", tab))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        // Only the title is set; the delegate supplies the rest.
        viewDelegate.setTitle(getString(R.string.action_title))
    }
}
