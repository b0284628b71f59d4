/*
 * Opens the integral detail screen, passing the integral count as a string extra, and shows only
 * its title.
 */
package com.norronor.category.ui.integral.detail

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Shown in its plainest form: the title. */
class IntegralActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, integralCount: String) {
            // The count travels as a String under the key "integralCount", so a reader must fetch
            // it with getStringExtra and that key.
            activity.startActivity(Intent(activity, IntegralActivity::class.java).putExtra("integralCount", integralCount))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        // The title is a fixed string resource and does not depend on the count passed in.
        viewDelegate.setTitle(getString(R.string.integral_detail_title))
    }
}
