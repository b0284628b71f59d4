/*
 * Builds the view side of a two-tab service screen, with a vehicle page and a device page. The
 * layout binding is created lazily and cached, and initWidget then wires a view pager of child
 * fragments to a tab layout whose custom tab views turn bold when selected. The host fragment
 * reads selectedIndex, the unread-message badge setter and communicationIntent from here, so the
 * binding must exist before those are used.
 */
package com.norronor.app.ui.serve

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.motuofans.app.R
import com.yummo.app.databinding.ServeHomeFragmentBinding
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.base.tab.TabAdapter
import com.norronor.app.ui.SplashActivity
import com.norronor.app.ui.serve.home.device.ServeDeviceFragment
import com.norronor.app.ui.serve.home.vehicle.ServeVehicleFragment
import com.norronor.comunication.wifi.CommunicationService

/**
 *@Description : 服务tab
 */
class ServeHomeDelegate : NoTitleBarDelegate() {

    val communicationIntent: Intent
        get() {
            // A fresh Intent is built on every read, targeting CommunicationService and carrying
            // the launcher icon resource id, the app name and the splash activity class name as
            // extras; it needs an attached activity for both the context and getString.
            return Intent(activity, CommunicationService::class.java).apply {
                putExtra("AppIcon", com.norronor.amap.R.mipmap.ic_launcher)
                putExtra("AppName", getString(com.norronor.amap.R.string.app_name))
                putExtra("ActivityName", SplashActivity::class.java.name)
            }
        }

    /**
     * 当前显示的页面 0:车辆,1:设备
     */
    val selectedIndex: Int
        get() = viewBinding.tabLayout.selectedTabPosition

    /**
     * Follows the order set up in initTabs, so 0 is the vehicle page and 1 the device page;
     * TabLayout reports -1 only while no tab is selected.
     */
    override fun getContentLayoutId(): Int = R.layout.serve_home_fragment

    // 绑定对象缓存在 delegate 上，首次使用时通过反射从内容视图创建
    private val viewBinding: ServeHomeFragmentBinding by lazy {
        // Reuses a binding already stored in viewBindingObj; otherwise it calls the generated
        // static bind(View) reflectively on the first child of content and stores the result, so
        // later reads share one instance.
        var binding = viewBindingObj as ServeHomeFragmentBinding?
        if (binding == null) {
            binding = ServeHomeFragmentBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, content.getChildAt(0)) as ServeHomeFragmentBinding
            viewBindingObj = binding
        }
        binding
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        super.initWidget(savedInstanceState)
        // The !! requires the delegate to be attached to a fragment; the title layout is adjusted
        // before the tabs are built.
        fitCustomTitle(getFragment<Fragment>()!!, viewBinding.titleLayout)
        initTabs()
    }


    override fun onShow() {
        super.onShow()
        // Runs on every show, so the light mode is reapplied each time this tab becomes visible.
        setLightMode(activity)
    }

    /**
     * 设置未读消息数量
     * @param count
     */
    fun setUnReadMessageCount(count: Int) {
        // For example, 150 shows "99+" and 7 shows "7"; a count of 0 sets the text "0" and hides
        // it.
        viewBinding.tvMessageCount.text = if (count > 99) {
            "99+"
        } else {
            "$count"
        }
        viewBinding.tvMessageCount.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /**
     * 设置tab，默认选中车辆
     */
    private fun initTabs() {
        // The list order must match tabTitle and the 0 = vehicle, 1 = device meaning that
        // selectedIndex callers rely on.
        val list = listOf(
            ServeVehicleFragment.newInstance(),
            ServeDeviceFragment.newInstance()
        )
        viewBinding.viewPager.apply {
            // Pages are owned by the host ServeHomeFragment's child fragment manager, so they live
            // and die with it.
            adapter = TabAdapter(
                getFragment<ServeHomeFragment>()!!.childFragmentManager,
                list
            )
            // With two pages the limit is 1, which keeps both pages alive when switching tabs.
            offscreenPageLimit = list.size - 1
        }
        viewBinding.tabLayout.apply {
            // This creates one tab per adapter page, so getTabAt(i) below returns a tab only after
            // this call.
            setupWithViewPager(viewBinding.viewPager)
        }
        val tabTitle = intArrayOf(
            R.string.serve_tab_vehicle,
            R.string.serve_tab_device
        )
        for (i in list.indices) {
            val customView =
                LayoutInflater.from(activity).inflate(R.layout.serve_home_tab_layout_tab, null)

            val textView = customView.findViewById<TextView>(R.id.tvTab)
            // Only the first tab starts bold, to match the initial selection of page 0.
            textView.paint.isFakeBoldText = (i == 0)
            textView.setText(tabTitle[i])
            viewBinding.tabLayout.getTabAt(i)?.customView = customView
        }
        viewBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tvTab)?.paint?.isFakeBoldText = true
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tvTab)?.paint?.isFakeBoldText = false
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Jumps to the vehicle page without a scroll animation.
        viewBinding.viewPager.setCurrentItem(0, false)
    }


}
