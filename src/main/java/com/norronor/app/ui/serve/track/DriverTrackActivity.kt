/*
 * Shows a screen titled serve_driver_track_title. start hands over the vehicle id as the String
 * extra "vehicleId", the same key that RescueActivity and RobberyActivity use for their vehicle
 * id.
 */
package com.norronor.app.ui.serve.track

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** A vehicle's driving data. Shown in its plainest form: the title. */
class DriverTrackActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context, vehicleId: String) {
            context.startActivity(Intent(context, DriverTrackActivity::class.java).putExtra("vehicleId", vehicleId))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.serve_driver_track_title))
    }
}
