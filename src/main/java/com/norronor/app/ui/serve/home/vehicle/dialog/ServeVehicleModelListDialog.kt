/*
 * Shows a full-width dialog pinned to the bottom of the screen. It loads the "vehicle"
 * product-type list through DeviceModel, shows it in the delegate's adapter, and passes the chosen
 * entry to checkListener on confirm. onCreate wires the clicks, subscribes to vehicleListLiveData
 * and only then fires the query. A failed load shows the server message as a toast, and the close
 * button dismisses without a result.
 */
package com.norronor.app.ui.serve.home.vehicle.dialog

import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import com.norronor.app.api.responses.SmartProductTypeTree
import com.norronor.app.base.framework.BaseDialog
import com.norronor.app.model.DeviceModel
import library.common.framework.logic.ViewModelProviders

class ServeVehicleModelListDialog : BaseDialog<ServeVehicleModelListDelegate>() {

    /**
     * Receives the adapter item at selectedIndex when confirm is pressed. If it is left null,
     * confirm only closes the dialog.
     */
    var checkListener: ((SmartProductTypeTree) -> Unit)? = null

    private val deviceModel: DeviceModel by lazy {
        ViewModelProviders.of(this, DeviceModel::class.java)
    }

    private fun observeVehicleListLiveData() {
        observe(deviceModel.vehicleListLiveData) {
            if (it.isSuccess) {
                // Each successful result replaces the whole data source and redraws every row,
                // rather than merging into the old list.
                viewDelegate.vehicleAdapter.dataSource = it.data
                viewDelegate.vehicleAdapter.notifyDataSetChanged()
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
    }

    private fun query(){
        deviceModel.smartProductVehicleList("vehicle")
    }

    private fun setListeners(){
        viewDelegate.setOnClickListener({
            dismissAllowingStateLoss()
        }, com.motuofans.app.R.id.ivClose)
        viewDelegate.setOnClickListener({
            val vehicleList = viewDelegate.vehicleAdapter.dataSource
            // Before the list has loaded, or when it comes back empty, confirm does nothing and
            // the dialog stays open.
            if (vehicleList.isNullOrEmpty()) return@setOnClickListener
            val selectedIndex = viewDelegate.vehicleAdapter.selectedIndex
                checkListener?.invoke(viewDelegate.vehicleAdapter.getItem(selectedIndex))
            dismissAllowingStateLoss()
        }, com.norronor.amap.R.id.btnConfirm)
    }

    override fun getDelegateClass(): Class<ServeVehicleModelListDelegate> = ServeVehicleModelListDelegate::class.java

    override fun isNeedAnim(): Boolean = true

    override fun onCreate() {
        super.onCreate()
        setPercent(1f, 0f, Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        setListeners()
        observeVehicleListLiveData()
        query()
    }

    companion object {

        fun show(activity: FragmentActivity) : ServeVehicleModelListDialog {
            val dialog = ServeVehicleModelListDialog()
            // The fragment tag is the class name, so the dialog can be found in the activity's
            // fragment manager.
            dialog.show(activity.supportFragmentManager, "ServeVehicleModelListDialog")
            return dialog
        }
    }
}
