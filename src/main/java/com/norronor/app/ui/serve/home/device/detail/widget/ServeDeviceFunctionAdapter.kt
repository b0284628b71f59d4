/*
 * Binds each DeviceModuleList item to one row: its icon is loaded through ImageUtils, with
 * photo_default given for both trailing drawables, and its name is set as text. The class is open
 * so that a subclass can reuse the same binding.
 */
package com.norronor.app.ui.serve.home.device.detail.widget

import android.content.Context
import com.motuofans.app.R
import com.norronor.app.api.responses.DeviceModuleList
import com.norronor.app.base.util.ImageUtils
import com.yummo.app.databinding.ServeDeviceFunctionItemBinding
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/**
 * A device's function list: each module's icon and name.
 */
open class ServeDeviceFunctionAdapter(context: Context) : CommonAdapter<DeviceModuleList>(context, R.layout.serve_device_function_item) {

    /**
     * The cast in onBindViewHolder must match the binding class returned here.
     */
    override fun getViewBindClass(viewType: Int) = ServeDeviceFunctionItemBinding::class.java

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val module = getItem(position)
        val binding = holder.viewBinding as ServeDeviceFunctionItemBinding
        ImageUtils.display(mContext, module.icon, binding.ivIcon, R.drawable.photo_default, R.drawable.photo_default)
        binding.tvName.text = module.name
    }
}
