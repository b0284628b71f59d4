/*
 * Opens the vehicle check screen for one vehicle id and shows only its title.
 */
package com.norronor.app.ui.serve.check

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** A vehicle's self check. Shown in its plainest form: the title. */
class VehicleCheckActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context, vehicleId: String) {
            // The id travels as a string extra under "vehicleId", and a caller outside an Activity
            // must still pass a valid Context.
            context.startActivity(Intent(context, VehicleCheckActivity::class.java).putExtra("vehicleId", vehicleId))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.serve_vehicle_check_title))
    }
}
