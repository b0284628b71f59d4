/*
 * Handles the two buttons of a ConfirmDialog that asks for location. Both buttons close the dialog
 * with dismissAllowingStateLoss, which does not throw once the host's state is saved. Confirm
 * first asks PermissionSettingUtil.openGPS to open the settings from the given activity.
 */
package com.norronor.app.ui.serve.home.device.detail.tbox.find

import android.app.Activity
import androidx.fragment.app.DialogFragment
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.app.base.util.PermissionSettingUtil

/**
 * Confirm opens the system location settings (result code 1, the car finder's
 * REQUEST_CODE_LOCATION); cancel closes the dialog.
 */
class LocationSettingsListener(private val activity: Activity) : ConfirmDialog.DialogListener {
    override fun onCancel(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
    }

    override fun onConfirm(dialog: DialogFragment) {
        PermissionSettingUtil.openGPS(activity, 1)
        dialog.dismissAllowingStateLoss()
    }
}
