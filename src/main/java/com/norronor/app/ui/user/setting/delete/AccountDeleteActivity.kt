/*
 * Opens the account deletion screen. Its only behaviour is setting the user_account_delete title,
 * and it takes any Context to start.
 */
package com.norronor.app.ui.user.setting.delete

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Shown in its plainest form: the title. */
class AccountDeleteActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, AccountDeleteActivity::class.java))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        // No super.onCreate call here, matching the other title-only screens, since this
        // no-argument hook belongs to BaseActivity.
        viewDelegate.setTitle(getString(R.string.user_account_delete))
    }
}
