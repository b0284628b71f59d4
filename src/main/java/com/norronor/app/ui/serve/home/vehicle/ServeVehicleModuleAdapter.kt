package com.norronor.app.ui.serve.home.vehicle

import android.content.Context
import com.norronor.app.ui.serve.home.device.detail.widget.ServeDeviceFunctionAdapter

/** The vehicle's function modules: each module's icon and name, as a device's function list shows them. */
class ServeVehicleModuleAdapter(context: Context) : ServeDeviceFunctionAdapter(context)
