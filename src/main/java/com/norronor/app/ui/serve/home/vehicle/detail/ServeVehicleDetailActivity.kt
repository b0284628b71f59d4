/*
 * Opens a screen titled from serve_vehicle_detail_title. start passes the DeviceDashboard under
 * the extra key "dashboard", which putExtra accepts only as a Parcelable or Serializable value.
 */
package com.norronor.app.ui.serve.home.vehicle.detail

import android.content.Context
import android.content.Intent
import com.norronor.app.api.responses.DeviceDashboard
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** A vehicle's settings. Shown in its plainest form: the title. */
class ServeVehicleDetailActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context, dashboard: DeviceDashboard) {
            context.startActivity(Intent(context, ServeVehicleDetailActivity::class.java).putExtra("dashboard", dashboard))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.serve_vehicle_detail_title))
    }
}
