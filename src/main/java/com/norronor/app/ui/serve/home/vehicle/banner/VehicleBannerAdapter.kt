/*
 * Binds each VehicleBannerBean's picture into the item's root view, with photo_default for both
 * trailing drawables. The pages are whatever list VehicleBannerFacade puts in dataSource.
 */
package com.norronor.app.ui.serve.home.vehicle.banner

import android.content.Context
import com.motuofans.app.R
import com.norronor.app.base.util.ImageUtils
import com.norronor.app.model.bean.VehicleBannerBean
import com.yummo.app.databinding.ServeVehicleBannerItemBinding
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/** The banner's pages: each vehicle's picture. */
class VehicleBannerAdapter(context: Context) : CommonAdapter<VehicleBannerBean>(context, R.layout.serve_vehicle_banner_item) {

    override fun getViewBindClass(viewType: Int) = ServeVehicleBannerItemBinding::class.java

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.viewBinding as ServeVehicleBannerItemBinding
        // No click listener is set here; page changes are reported by VehicleBannerFacade instead.
        ImageUtils.display(mContext, getItem(position).picture, binding.root, R.drawable.photo_default, R.drawable.photo_default)
    }
}
