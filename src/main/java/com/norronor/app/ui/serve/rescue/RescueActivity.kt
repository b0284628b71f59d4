/*
 * Shows a screen titled serve_rescue_title. start hands the vehicle id over as the String extra
 * "vehicleId", which is the key a reader of the Intent must use. onCreate sets only the title.
 */
package com.norronor.app.ui.serve.rescue

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** Road rescue for a vehicle. Shown in its plainest form: the title. */
class RescueActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context, vehicleId: String) {
            context.startActivity(Intent(context, RescueActivity::class.java).putExtra("vehicleId", vehicleId))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.serve_rescue_title))
    }
}
