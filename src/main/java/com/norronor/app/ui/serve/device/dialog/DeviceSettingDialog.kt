/*
 * Bottom sheet of per-device actions: connect or disconnect Wi-Fi and Bluetooth, remove the
 * device, or clear its cache. The companion show stores the options in fields, then shows the
 * dialog; onCreate hands those fields to DeviceSettingDelegate to set up the views and binds click
 * handlers that report to an OnDeviceSettingListener. The setters only store values, so they must
 * be called before the dialog is created to change what it displays.
 */
package com.norronor.app.ui.serve.device.dialog

import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseDialog
import com.norronor.app.model.enums.DashBoardTypeEnum

class DeviceSettingDialog : BaseDialog<DeviceSettingDelegate>() {

    /**
     * Defaults if show is bypassed: SingleDevice makes the remove row visible, and both transports
     * start hidden and not connected.
     */
    private var type: DashBoardTypeEnum = DashBoardTypeEnum.SingleDevice
    private var supportWifi: Boolean = false
    private var supportBle: Boolean = false
    private var deviceBleConnectState: Boolean = false
    private var deviceWifiConnectState: Boolean = false

    private var listener: OnDeviceSettingListener? = null


    override fun getDelegateClass(): Class<DeviceSettingDelegate> = DeviceSettingDelegate::class.java

    override fun isNeedAnim(): Boolean = true

    override fun onCreate() {
        super.onCreate()
        initView()
        setListeners()
    }


    /**
     * Runs once per creation, so values set on the dialog afterwards are not shown until it is
     * created again.
     */
    private fun initView() {
        setPercent(1f, 0.0f, Gravity.BOTTOM)

        viewDelegate.setDeleteVisible(type)
        viewDelegate.setVisibleByType(supportWifi, supportBle)
        viewDelegate.setDeviceBleConnectState(deviceBleConnectState)
        viewDelegate.setDeviceWifiConnectState(deviceWifiConnectState)
    }

    private fun setListeners() {
        viewDelegate.setOnClickListener({ this.dismissAllowingStateLoss() }, R.id.ivClose)
        // Connect taps pass the stored state read at click time and leave the dialog open; the
        // listener receives the dialog and may dismiss it itself.
        viewDelegate.setOnClickListener({ listener?.connectWifi(this, deviceWifiConnectState) }, R.id.tvConnectWifi)
        viewDelegate.setOnClickListener({ listener?.connectBle(this, deviceBleConnectState) }, R.id.tvConnectBle)
        // Removal actions notify the listener first and then dismiss; with no listener set, the
        // tap still closes the dialog.
        viewDelegate.setOnClickListener({
            listener?.removeDevice(this)
            dismissAllowingStateLoss()
        }, R.id.llRemoveDevice)
        viewDelegate.setOnClickListener({
            listener?.removeDeviceCache(this)
            dismissAllowingStateLoss()
        }, R.id.llRemoveDeviceCache)
    }

    fun setDeviceBleConnectState(deviceBleConnectState: Boolean) {
        this.deviceBleConnectState = deviceBleConnectState
    }

    fun setDeviceWifiConnectState(deviceWifiConnectState: Boolean) {
        this.deviceWifiConnectState = deviceWifiConnectState
    }

    fun setOnDeviceSettingListener(listener: OnDeviceSettingListener): DeviceSettingDialog {
        this.listener = listener
        return this
    }

    fun setSupportBle(supportBle: Boolean) {
        this.supportBle = supportBle
    }

    fun setSupportWifi(supportWifi: Boolean) {
        this.supportWifi = supportWifi
    }

    fun setType(type: DashBoardTypeEnum) {
        this.type = type
    }


    interface OnDeviceSettingListener {
        fun connectWifi(dialog: DeviceSettingDialog, state: Boolean)
        fun connectBle(dialog: DeviceSettingDialog, state: Boolean)
        fun removeDevice(dialog: DeviceSettingDialog)
        fun removeDeviceCache(dialog: DeviceSettingDialog)
    }


    companion object {
        fun show(
            activity: FragmentActivity,
            supportWifi: Boolean,
            supportBle: Boolean,
            type: DashBoardTypeEnum,
            deviceWifiConnectState: Boolean? = false,
            deviceBleConnectState: Boolean? = false
        ): DeviceSettingDialog {
            val dialog = DeviceSettingDialog()
            dialog.setType(type)
            dialog.setSupportWifi(supportWifi)
            dialog.setSupportBle(supportBle)
            // Null states become false, so the listener always gets a non-null state.
            dialog.setDeviceWifiConnectState(deviceWifiConnectState ?: false)
            dialog.setDeviceBleConnectState(deviceBleConnectState ?: false)
            dialog.show(activity.supportFragmentManager, "DeviceSettingDialog")
            return dialog
        }
    }

}
