/*
 * Lists the single devices and opens their details. DeviceModel's dashboard LiveData fills the
 * adapter. The add and delete LiveData objects trigger a fresh load of SingleDevice dashboards, so
 * the list follows changes made on other screens. The delegate's root view is the RecyclerView
 * itself, and a tap picks the detail screen from the item's product model. Observers are set up
 * first, and the first load is requested last.
 */
package com.norronor.app.ui.serve.home.device

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.motuofans.app.R
import com.norronor.app.api.responses.DeviceDashboard
import com.norronor.app.base.framework.BaseFragment
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.base.util.ImageUtils
import com.norronor.app.model.DeviceModel
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.observable.DeviceAddLiveData
import com.norronor.app.model.observable.DeviceDeleteLiveData
import com.norronor.app.ui.serve.home.device.detail.ServeDeviceDetailActivity
import com.norronor.app.ui.serve.home.device.detail.jianc.JianChuangDeviceDetailActivity
import com.norronor.emuns.ProductModelEnum
import com.yummo.app.databinding.ServeDeviceFragmentBinding
import com.yummo.app.databinding.ServeDeviceFunctionItemBinding
import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/**
 * The Serve tab's Device tab: the user's single devices (reloaded when one is added or deleted);
 * a tap opens the device's detail screen, the JianChuang one for JianChuang SPP devices.
 */
class ServeDeviceFragment : BaseFragment<ServeDeviceDelegate>() {
    /**
     * Scoped to this fragment.
     */
    private val deviceModel: DeviceModel by lazy { ViewModelProviders.of(this, DeviceModel::class.java) }

    override fun getDelegateClass() = ServeDeviceDelegate::class.java

    override fun onCreate() {
        // The base setup runs first, so the delegate exists before it is used below.
        super.onCreate()
        observe(deviceModel.dashboardListLiveData) {
            // Success replaces the whole list; failure toasts and keeps the rows already shown.
            if (it.isSuccess) {
                viewDelegate.deviceAdapter.dataSource = it.data
                viewDelegate.deviceAdapter.notifyDataSetChanged()
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
        // These LiveData objects are observed directly, so any add or delete event triggers a
        // reload.
        observe(DeviceAddLiveData) { deviceModel.dashboardList(DashBoardTypeEnum.SingleDevice) }
        observe(DeviceDeleteLiveData) { deviceModel.dashboardList(DashBoardTypeEnum.SingleDevice) }
        viewDelegate.viewBinding.root.addOnItemTouchListener(object : SimpleRecyclerClickListener() {
            override fun onItemClick(view: View, position: Int) {
                val item = viewDelegate.deviceAdapter.getItem(position)
                // Only JianChuangSpp goes to the JianChuang detail screen; every other model,
                // including one that does not match, goes to the standard screen.
                if (ProductModelEnum.of(item.deviceModel) == ProductModelEnum.JianChuangSpp) {
                    // The item's id fills both id arguments.
                    JianChuangDeviceDetailActivity.start(requireActivity(), item.id, item.id, item.name, item.picture,
                        item.typeCode, item.dataGroupCode, DashBoardTypeEnum.SingleDevice)
                } else {
                    ServeDeviceDetailActivity.start(requireActivity(), item.id, item.id, item.name, item.picture,
                        item.typeCode, item.dataGroupCode, DashBoardTypeEnum.SingleDevice)
                }
            }
        })
        // The first load is requested only after every observer is in place.
        deviceModel.dashboardList(DashBoardTypeEnum.SingleDevice)
    }

    companion object {
        fun newInstance(): Fragment = ServeDeviceFragment()
    }
}

class ServeDeviceDelegate : NoTitleBarDelegate() {
    /**
     * The binding's root is the RecyclerView itself.
     */
    val viewBinding by lazy { get<ServeDeviceFragmentBinding>() }

    val deviceAdapter by lazy {
        // The first read also gives the root list a vertical layout manager.
        ServeDeviceAdapter(activity).also {
            viewBinding.root.layoutManager = LinearLayoutManager(activity)
            viewBinding.root.adapter = it
        }
    }

    override fun getContentLayoutId(): Int = R.layout.serve_device_fragment
}

/** The single devices: each one's picture and name. */
class ServeDeviceAdapter(context: Context) : CommonAdapter<DeviceDashboard>(context, R.layout.serve_device_function_item) {

    override fun getViewBindClass(viewType: Int) = ServeDeviceFunctionItemBinding::class.java

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = getItem(position)
        val binding = holder.viewBinding as ServeDeviceFunctionItemBinding
        // The same default photo serves while loading and on failure.
        ImageUtils.display(mContext, device.picture, binding.ivIcon, R.drawable.photo_default, R.drawable.photo_default)
        binding.tvName.text = device.name
    }
}
