/*
 * Binds each DeviceParamInfo to a grid cell: its display value with the unit appended, and its
 * name below.
 */
package com.norronor.app.ui.serve.home.vehicle

import android.content.Context
import com.motuofans.app.R
import com.norronor.app.api.responses.DeviceParamInfo
import com.yummo.app.databinding.ServeVehicleParamItemBinding
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/**
 * A grid of running parameters: the value shown with its unit, above the name.
 */
class ServeVehicleParamAdapter(context: Context) : CommonAdapter<DeviceParamInfo>(context, R.layout.serve_vehicle_param_item) {

    override fun getViewBindClass(viewType: Int) = ServeVehicleParamItemBinding::class.java

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val param = getItem(position)
        val binding = holder.viewBinding as ServeVehicleParamItemBinding
        // valueShow wins over value, and a missing piece becomes empty; valueShow null, value "12"
        // and unit "V" give "12V", and with both values null only the unit, or nothing, is shown.
        binding.tvValue.text = "${param.valueShow ?: param.value ?: ""}${param.unit ?: ""}"
        binding.tvName.text = param.name
    }
}
