/*
 * Supplies only a content layout; the title bar comes from the parent class.
 */
package com.norronor.app.base.framework

import com.motuofans.app.R

/** The view of a screen shown in its plainest form: the common title bar over an empty content. */
class TitleOnlyDelegate : CommonTitleBarDelegate() {
    override fun getContentLayoutId(): Int = R.layout.title_only_activity
}
