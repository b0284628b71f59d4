/*
 * Lists a vehicle's ProductDevice items and marks each device whose id equals the stored Wi-Fi or
 * BLE link id. The two ids are independent, so one device can show both badges.
 */
package com.norronor.app.ui.serve.home.vehicle

import android.content.Context
import android.view.View
import com.motuofans.app.R
import com.norronor.app.api.responses.ProductDevice
import com.norronor.app.base.util.ImageUtils
import com.yummo.app.databinding.ServeVehicleDeviceItemBinding
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/** The vehicle's devices: icon, name, and a badge on the device linked over Wi-Fi or BLE. */
class ServeVehicleToDeviceAdapter(context: Context) : CommonAdapter<ProductDevice>(context, R.layout.serve_vehicle_device_item) {
    /**
     * Ids of the devices currently linked over each transport, compared with device.id on every
     * bind.
     */
    private var wifiDeviceId: String? = null
    private var bleDeviceId: String? = null

    fun setConnectWifiToDeviceId(id: String?) {
        wifiDeviceId = id
        // A full rebind is needed because the row that held the badge before must also lose it.
        notifyDataSetChanged()
    }

    fun setConnectBleToDeviceId(id: String?) {
        bleDeviceId = id
        notifyDataSetChanged()
    }

    override fun getViewBindClass(viewType: Int) = ServeVehicleDeviceItemBinding::class.java

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = getItem(position)
        val binding = holder.viewBinding as ServeVehicleDeviceItemBinding
        ImageUtils.display(mContext, device.icon, binding.ivIcon, R.drawable.photo_default, R.drawable.photo_default)
        binding.tvName.text = device.name
        // GONE, not INVISIBLE, so a row without a link keeps no space for the icon.
        binding.ivWifi.visibility = if (device.id == wifiDeviceId) View.VISIBLE else View.GONE
        binding.ivBle.visibility = if (device.id == bleDeviceId) View.VISIBLE else View.GONE
    }
}
