/*
 * Wraps a banner view and its adapter, so a screen only passes a list and reads page changes. Once
 * registered on a lifecycle, the banner starts on start, stops on stop and is destroyed on
 * destroy. The adapter is set and the page listener added in init, before any list arrives.
 */
package com.norronor.app.base.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.norronor.app.base.api.responses.Banner
import com.youth.banner.listener.OnPageChangeListener

/**
 * Joins a youth Banner to its adapter: [setBannerList] shows the pages, [pageListener] hears the
 * page shown, and as a lifecycle observer it plays the banner while started.
 */
class BannerFacade(banner: com.youth.banner.Banner<*, *>, private val adapter: BannerAdapter) : LifecycleObserver {

    /**
     * The cast is unchecked, so the banner passed in must take Banner data in a BannerAdapter, as
     * the setAdapter call in init gives it.
     */
    @Suppress("UNCHECKED_CAST")
    private val banner = banner as com.youth.banner.Banner<Banner, BannerAdapter>

    var pageListener: ((Banner?) -> Unit)? = null

    init {
        this.banner.setAdapter(adapter)
        this.banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // getRealData maps the library's page position to an item of the list. The
                // listener's type accepts null.
                pageListener?.invoke(adapter.getRealData(position))
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    fun setBannerList(list: List<Banner>?) {
        // A null list shows no pages instead of keeping the previous ones.
        banner.setDatas(list ?: emptyList())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        banner.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        banner.stop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        banner.destroy()
    }
}
