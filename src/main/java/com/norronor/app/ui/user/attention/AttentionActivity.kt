/*
 * Opens the attention screen, which only sets the user_attention title. The AttentionStateEnum
 * passed to start goes into the Intent.
 */
package com.norronor.app.ui.user.attention

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate
import com.norronor.app.model.enums.AttentionStateEnum

/** Shown in its plainest form: the title. */
class AttentionActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, state: AttentionStateEnum) {
            // The enum is stored under "state" as a Serializable extra, so a reader must cast it
            // back to AttentionStateEnum.
            activity.startActivity(Intent(activity, AttentionActivity::class.java).putExtra("state", state))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.user_attention))
    }
}
