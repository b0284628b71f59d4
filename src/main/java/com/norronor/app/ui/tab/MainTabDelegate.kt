/*
 * Builds the three tab fragments once and adds them all hidden to mainTabContent in initWidget.
 * After that, a tab click shows its fragment and hides the one shown before. pages and tabIds are
 * parallel, so index 0, 1 and 2 name the same tab in both. The cart and unread badges share one
 * display rule, and the unread count is also pushed to every page. The class also supplies the
 * location permissions and a fresh AMap location option on each read.
 */
package com.norronor.app.ui.tab

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.amap.api.location.AMapLocationClientOption
import com.motuofans.app.R
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.ui.home.HomeFragment
import com.norronor.app.ui.serve.ServeHomeFragment
import com.norronor.app.ui.user.UserFragment

/**
 * 主界面-Tab页: the pages Home, Serve and Mine above a bottom bar of three tabs, with the cart
 * badge on the Serve tab and the unread message badge on the Mine tab.
 */
class MainTabDelegate : NoTitleBarDelegate() {

  /** A tab's page and how it shows the unread message count. */
  private class Page<F : Fragment>(val fragment: F, val setUnReadMessageCount: F.(Int) -> Unit) {
    /**
     * The member reference stored at construction is called on this page's own fragment, so each
     * fragment type keeps its own setter.
     */
    fun showUnRead(count: Int) = fragment.setUnReadMessageCount(count)
  }

  /**
   * The pages in tab order Home, Serve, Mine; a tab without a page shows an empty content area.
   */
  private val pages: List<Page<*>?> = listOf(
    Page(HomeFragment.newInstance(), HomeFragment::setUnReadMessageCount),
    Page(ServeHomeFragment.newInstance(), ServeHomeFragment::setUnReadMessageCount),
    Page(UserFragment.newInstance(), UserFragment::setUnReadMessageCount)
  )

  private val tabIds = intArrayOf(R.id.mainTabHome, R.id.mainTabServe, R.id.mainTabMine)

  /**
   * -1 means no tab is shown yet, so the first selectTabByIndex passes the guard and has nothing
   * to hide.
   */
  private var currentIndex = -1

  /** 定位权限 */
  val permission: Array<String> = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION)

  /** 定位参数 */
  val defaultOption: AMapLocationClientOption
    get() {
      val option = AMapLocationClientOption()
      option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)//高精度模式
      option.setGpsFirst(false)
      option.setHttpTimeOut(30000)
      // Because setOnceLocation is false, fixes keep coming every 2000 ms, with a 30000 ms network
      // timeout.
      option.setInterval(2000)
      option.setNeedAddress(true)//返回逆地理地址信息
      option.setOnceLocation(false)
      option.setOnceLocationLatest(false)
      // This protocol setting is static, so it applies to every location client, not only to this
      // option.
      AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
      option.setSensorEnable(false)
      option.setWifiScan(true)
      option.setMockEnable(true)
      return option
    }

  override fun getContentLayoutId(): Int = R.layout.main_tab_activity

  override fun initWidget() {
    super.initWidget()
    val transaction = activity.supportFragmentManager.beginTransaction()
    pages.forEach { page -> page?.let { transaction.add(R.id.mainTabContent, it.fragment).hide(it.fragment) } }
    // commitNow finishes the adds before the first selectTabByIndex, so the show in that call
    // finds the fragments attached.
    transaction.commitNow()
    tabIds.forEachIndexed { index, id ->
      rootView.findViewById<View>(id).setOnClickListener { selectTabByIndex(index) }
    }
    selectTabByIndex(0)
  }

  /**
   * 选中tab
   */
  fun selectTabByIndex(index: Int) {
    if (index == currentIndex) {
      return
    }
    val transaction = activity.supportFragmentManager.beginTransaction()
    pages.getOrNull(currentIndex)?.let { transaction.hide(it.fragment) }
    // index must be 0 to 2; pages[index] throws for any other value.
    pages[index]?.let { transaction.show(it.fragment) }
    // commitAllowingStateLoss lets a tab change go through after the state is saved, instead of
    // throwing IllegalStateException.
    transaction.commitAllowingStateLoss()
    tabIds.forEachIndexed { i, id -> rootView.findViewById<View>(id).isSelected = i == index }
    currentIndex = index
  }

  /**
   * 购物车数量
   */
  fun setCartNum(count: Int?) {
    setBadge(rootView.findViewById(R.id.tvCartNum), count ?: 0)
  }

  /**
   * 未读消息数量: the Mine tab's badge and each page's own
   */
  fun setMessageCount(count: Int?) {
    setBadge(rootView.findViewById(R.id.tvMessageCount), count ?: 0)
    pages.forEach { it?.showUnRead(count ?: 0) }
  }

  private fun setBadge(badge: TextView, count: Int) {
    // A count of 150 shows "99+", 5 shows "5", and 0 or a negative count hides the badge.
    badge.text = if (count > 99) "99+" else count.toString()
    badge.visibility = if (count > 0) View.VISIBLE else View.GONE
  }
}
