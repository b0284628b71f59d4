/*
 * Hosts the grouped history on the search page and has its delegate load the keywords once the
 * fragment is created.
 */
package com.norronor.library_amap.ui.map.search.history.style1

import com.norronor.app.base.framework.BaseFragment

/**
 * The search page's history, grouped style.
 */
class MapKeywordsFragment : BaseFragment<MapKeywordsDelegate>() {
    override fun getDelegateClass() = MapKeywordsDelegate::class.java

    override fun onCreate() {
        viewDelegate.refreshKeywords()
    }
}
