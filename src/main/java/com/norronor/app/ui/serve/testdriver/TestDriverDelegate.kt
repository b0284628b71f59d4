/*
 * Provides the layout and view binding for TestDriverActivity and, when widgets are initialized,
 * fits the custom title and sets light mode on the activity.
 */
package com.norronor.app.ui.serve.testdriver

import android.content.Intent
import com.motuofans.app.R
import com.yummo.app.databinding.TestDriverActivityBinding
import com.norronor.app.base.framework.NoTitleBarDelegate

class TestDriverDelegate : NoTitleBarDelegate() {
    val viewBinding by lazyBinding<TestDriverActivityBinding>()

    override fun getContentLayoutId() = R.layout.test_driver_activity

    override fun initWidget(intent: Intent) {
        super.initWidget(intent)
        // Binding is lazy, so titleView is inflated on first access here.
        fitCustomTitle(viewBinding.titleView)
        setLightMode(activity)
    }
}
