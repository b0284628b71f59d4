package com.norronor.app.ui

import android.view.View
import com.motuofans.app.R
import com.yummo.app.databinding.SplashActivityBinding
import com.norronor.app.base.framework.NoTitleBarDelegate

class SplashDelegate : NoTitleBarDelegate() {
    // Binds lazily to the first child of the content view and caches the binding on the delegate
    val viewBinding: SplashActivityBinding by lazy {
        var binding = viewBindingObj as SplashActivityBinding?
        if (binding == null) {
            // The static bind(View) is called reflectively on the content's first child, so that
            // child must be the root of splash_activity.
            binding = SplashActivityBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, content.getChildAt(0)) as SplashActivityBinding
            viewBindingObj = binding
        }
        binding
    }

    override fun getContentLayoutId(): Int = R.layout.splash_activity

    override fun onShow() {
        super.onShow()
        // This reads viewBinding, so it can only run once the layout is inflated.
        fitCustomTitle(viewBinding.titleBar)
        setLightMode(activity)
    }
}
