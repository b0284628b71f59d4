/*
 * Shows a screen titled serve_robbery_title. start passes the vehicle id as the String extra
 * "vehicleId" and the place as the LatLonPoint extra "point", which goes into the Intent as a
 * Parcelable.
 */
package com.norronor.app.ui.serve.robbery

import android.content.Context
import android.content.Intent
import com.amap.api.services.core.LatLonPoint
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate

/** The anti-theft alarm for a vehicle at its place. Shown in its plainest form: the title. */
class RobberyActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context, vehicleId: String, point: LatLonPoint) {
            // Both extras ride in one Intent, built by chained putExtra calls that each return the
            // same Intent.
            context.startActivity(Intent(context, RobberyActivity::class.java).putExtra("vehicleId", vehicleId).putExtra("point", point))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.serve_robbery_title))
    }
}
