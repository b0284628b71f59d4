/*
 * Opens the personal info screen with only its user_person_info title. Unlike most sibling
 * screens, start accepts any Context.
 */
package com.norronor.app.ui.user.info

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Shown in its plainest form: the title. */
class PersonInfoActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            // The Intent carries no extras, so nothing about the user is passed in.
            context.startActivity(Intent(context, PersonInfoActivity::class.java))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.user_person_info))
    }
}
