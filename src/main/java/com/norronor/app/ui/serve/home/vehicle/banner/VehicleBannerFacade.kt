/*
 * Attaches a VehicleBannerAdapter to a ViewPager2 at construction. Every page selection then calls
 * the page listener with the position and its bean, or with null when the list has no item there.
 * The arrow methods move one page with ViewPager2's default scroll and stop at both ends. The page
 * callback stays registered until onDestroy, which runs only if the facade is added as an observer
 * of a lifecycle.
 */
package com.norronor.app.ui.serve.home.vehicle.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewpager2.widget.ViewPager2
import com.norronor.app.model.bean.VehicleBannerBean

/**
 * The vehicle banner: pages of [adapter] in [banner]; a page selected by swiping, by the arrows or
 * by [onBannerSelected] goes to the page listener with its vehicle.
 */
class VehicleBannerFacade(private val banner: ViewPager2, private val adapter: VehicleBannerAdapter) : LifecycleObserver {
    private var pageListener: ((Int, VehicleBannerBean?) -> Unit)? = null

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // getOrNull keeps an empty or null list from throwing; position 0 with no data gives
            // null.
            pageListener?.invoke(position, adapter.dataSource?.getOrNull(position))
        }
    }

    init {
        banner.adapter = adapter
        banner.registerOnPageChangeCallback(pageCallback)
    }

    fun totalCount(): Int = adapter.itemCount

    fun setVehicleBannerList(list: List<VehicleBannerBean>?) {
        adapter.dataSource = list
        adapter.notifyDataSetChanged()
    }

    /** Shows page index and tells the page listener, also when it is already shown. */
    fun onBannerSelected(index: Int) {
        banner.setCurrentItem(index, false)
        pageCallback.onPageSelected(index)
    }

    fun setBannerPreSelected() {
        if (banner.currentItem > 0) banner.currentItem = banner.currentItem - 1
    }

    fun setBannerNextSelected() {
        // With 3 pages and page 2 shown, 2 < 2 fails and nothing moves.
        if (banner.currentItem < totalCount() - 1) banner.currentItem = banner.currentItem + 1
    }

    fun setPageListener(listener: (Int, VehicleBannerBean?) -> Unit) {
        pageListener = listener
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        banner.unregisterOnPageChangeCallback(pageCallback)
    }
}
