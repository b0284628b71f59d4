/*
 * Fills a device detail panel from one DeviceParamBody. The cover image is loaded into the cover
 * view, and the params go into a three-column grid through ServeVehicleParamAdapter. The binding
 * comes from a lazy delegate, so it is resolved when it is first read.
 */
package com.norronor.app.ui.serve.home.device.detail.widget

import androidx.recyclerview.widget.GridLayoutManager
import com.motuofans.app.R
import com.norronor.app.api.responses.DeviceParamBody
import com.norronor.app.base.util.ImageUtils
import com.norronor.app.ui.serve.home.vehicle.ServeVehicleParamAdapter
import com.yummo.app.databinding.ServeDeviceDetailLayoutCommBinding
import library.common.framework.ui.activity.view.AppDelegate
import library.common.framework.ui.activity.view.ViewController

/**
 * The detail of a device without a link to the phone: its cover and its parameters.
 */
class ServeDeviceDetailCommView(appDelegate: AppDelegate, id: Int) : ViewController(appDelegate, id) {

    private val viewBinding by lazyViewDataBinding<ServeDeviceDetailLayoutCommBinding>()

    override fun getView(): Int = R.layout.serve_device_detail_layout_comm

    fun setDeviceParamDetail(body: DeviceParamBody) {
        ImageUtils.display(activity, body.cover, viewBinding.cover,
            com.norronor.amap.R.drawable.photo_default, com.norronor.amap.R.drawable.photo_default)
        // Each call installs a new layout manager and a new adapter, so a second call replaces the
        // old grid rather than adding to it; seven params, for example, fill rows of 3, 3 and 1.
        viewBinding.paramList.layoutManager = GridLayoutManager(activity, 3)
        viewBinding.paramList.adapter = ServeVehicleParamAdapter(activity).apply { dataSource = body.params }
    }
}
