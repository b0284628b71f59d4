/*
 * Applies a device-settings sheet's state to its views: which rows show, and how the Bluetooth and
 * Wi-Fi action labels read. Each setter writes straight into the lazily bound views, so it works
 * only once the layout exists; the dialog calls them in turn after it is created.
 */
package com.norronor.app.ui.serve.device.dialog

import android.view.View
import androidx.core.content.ContextCompat
import com.motuofans.app.R
import com.yummo.app.databinding.DeviceSettingDialogBinding
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.model.enums.DashBoardTypeEnum

class DeviceSettingDelegate : NoTitleBarDelegate() {

    val viewBinding by lazy { get<DeviceSettingDialogBinding>() }

    override fun getContentLayoutId(): Int = R.layout.device_setting_dialog

    //是否可删除
    fun setDeleteVisible(type: DashBoardTypeEnum) {
        // Only SingleDevice shows the remove row; any other type hides it with GONE, so it takes
        // no space.
        viewBinding.llRemoveDevice.visibility = if (type == DashBoardTypeEnum.SingleDevice) View.VISIBLE
        else View.GONE
    }

    fun setVisibleByType(supportWifi: Boolean, supportBle: Boolean) {
        this.viewBinding.llConnectWifi.visibility = if(supportWifi) View.VISIBLE
        else View.GONE

        // Same rule as Wi-Fi, written inverted: true shows the Bluetooth row, false hides it.
        this.viewBinding.llConnectBle.visibility = if(!supportBle) View.GONE
        else View.VISIBLE
    }

    fun setDeviceBleConnectState(deviceBleConnectState: Boolean?) {
        // Null counts as not connected: only true picks the connected label in c_2778FB, while
        // false or null give the to-connect label in c_61616B.
        if (deviceBleConnectState == true) {
            viewBinding.tvConnectBle.text = getString(R.string.serve_device_close_connected)
            viewBinding.tvConnectBle.setTextColor(ContextCompat.getColor(activity, R.color.c_2778FB))
        } else {
            viewBinding.tvConnectBle.text = getString(R.string.serve_device_to_connect)
            viewBinding.tvConnectBle.setTextColor(ContextCompat.getColor(activity, R.color.c_61616B))
        }
    }

    fun setDeviceWifiConnectState(deviceWifiConnectState: Boolean?) {
        if (deviceWifiConnectState == true) {
            viewBinding.tvConnectWifi.text = getString(R.string.serve_device_close_connected)
            viewBinding.tvConnectWifi.setTextColor(ContextCompat.getColor(activity, R.color.c_2778FB))
        } else {
            viewBinding.tvConnectWifi.text = getString(R.string.serve_device_to_connect)
            viewBinding.tvConnectWifi.setTextColor(ContextCompat.getColor(activity, R.color.c_61616B))
        }
    }
}
