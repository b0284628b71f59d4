/*
 * Holds the vehicle model dialog's view and a single-choice list of SmartProductTypeTree items,
 * each shown by its code. The adapter is attached to rvVehicleModel only when vehicleAdapter is
 * first read. selectedIndex starts at 0 and is the choice a caller reads back.
 */
package com.norronor.app.ui.serve.home.vehicle.dialog

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import com.motuofans.app.R
import com.norronor.app.api.responses.SmartProductTypeTree
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.yummo.app.databinding.ServeModelItemBinding
import com.yummo.app.databinding.ServeVehicleModelListDialogBinding
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/** The vehicle-model dialog's view: the models, one of them selected (the first at start). */
class ServeVehicleModelListDelegate : NoTitleBarDelegate() {

    val vehicleAdapter by lazy {
        // Reading vehicleAdapter is what sets up the list, so it must be read before the list can
        // show anything.
        VehicleModelAdapter(activity).also {
            val list = get<ServeVehicleModelListDialogBinding>().rvVehicleModel
            list.layoutManager = LinearLayoutManager(activity)
            list.adapter = it
        }
    }

    override fun getContentLayoutId(): Int = R.layout.serve_vehicle_model_list_dialog
}

/** The vehicle models; a tap selects one. */
class VehicleModelAdapter(context: Context) : CommonAdapter<SmartProductTypeTree>(context, R.layout.serve_model_item) {
    var selectedIndex = 0

    override fun getViewBindClass(viewType: Int) = ServeModelItemBinding::class.java

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.viewBinding as ServeModelItemBinding
        binding.root.text = getItem(position).code
        binding.root.setBackgroundColor(if (position == selectedIndex) Color.LTGRAY else Color.TRANSPARENT)
        binding.root.setOnClickListener {
            // adapterPosition gives the row's place at tap time, and the full rebind repaints both
            // the old and the new row; a tap on row 2 while row 0 is selected turns row 0
            // transparent and row 2 light gray.
            selectedIndex = holder.adapterPosition
            notifyDataSetChanged()
        }
    }
}
