/*
 * Hosts the list-style history used for single-point searches and has its delegate load the
 * keywords when the fragment is created.
 */
package com.norronor.library_amap.ui.map.search.history.style2

import com.norronor.app.base.framework.BaseFragment

/**
 * The search page's history, list style.
 */
class MapKeywordsMinuteFragment : BaseFragment<MapKeywordsMinuteDelegate>() {
    override fun getDelegateClass() = MapKeywordsMinuteDelegate::class.java

    override fun onCreate() {
        viewDelegate.refreshKeywords()
    }
}
