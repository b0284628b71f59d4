/*
 * Returns the content itself as the root, so the layout fills the screen with nothing added around
 * it.
 */
package com.norronor.app.base.framework

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import library.common.framework.ui.activity.view.AppDelegate

/** A screen whose layout draws its own title: the content is the whole view. */
abstract class NoTitleBarDelegate : AppDelegate() {
    override fun createRootView(inflater: LayoutInflater, content: ViewGroup): View = content
}
