/*
 * Builds the signal-source screen: it supplies the content layout and, once initWidget runs, sets
 * the title.
 */
package com.norronor.app.ui.serve.device.connect

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.motuofans.app.R
import com.yummo.app.databinding.DeviceConnectActivityBinding
import com.norronor.app.base.framework.CommonTitleBarDelegate

class DeviceConnectDelegate : CommonTitleBarDelegate() {

    val viewBinding by lazy { get<DeviceConnectActivityBinding>() }

    /**
     * Reading this the first time creates the adapter and attaches it, with a linear layout
     * manager, to rvSignalSource; before that the list has no adapter.
     */
    val signalSourceAdapter: SignalSourceAdapter by lazy {
        SignalSourceAdapter(activity).apply {
            viewBinding.rvSignalSource.layoutManager = LinearLayoutManager(activity)
            viewBinding.rvSignalSource.adapter = this
        }
    }


    override fun getContentLayoutId(): Int = R.layout.device_connect_activity

    override fun initWidget(intent: Intent) {
        super.initWidget(intent)
        setTitle(R.string.serve_car_signal_source)
    }

}
