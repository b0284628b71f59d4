/*
 * Shows a screen whose only content is the title rescue_record_title. start takes an Activity and
 * passes no extras, so the screen needs no input.
 */
package com.norronor.app.ui.serve.rescue.record

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Shown in its plainest form: the title. */
class RescueRecordActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, RescueRecordActivity::class.java))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.rescue_record_title))
    }
}
