/*
 * Builds and shows an alert in one call. It has one confirm button with no listener, so a tap only
 * closes it. The shown AlertDialog is returned to the caller.
 */
package com.norronor.app.ui.tab.dialog

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.motuofans.app.R

/** Tells that a feature is still in development. */
object DevelopWaitingDialog {
    @JvmStatic
    fun show(activity: FragmentActivity): AlertDialog = AlertDialog.Builder(activity)
        .setMessage(R.string.develop_waiting)
        .setPositiveButton(R.string.common_confirm, null)
        .show()
}
