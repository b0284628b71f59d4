/*
 * Supplies the settings layout and its binding. On setup it titles the screen, shows a fixed
 * version label, hides three rows and restores the log switch from the flag that SettingActivity
 * writes.
 */
package com.norronor.app.ui.user.setting

import android.content.Intent
import android.view.View
import com.motuofans.app.R
import com.yummo.app.databinding.SettingActivityBinding
import com.norronor.app.base.framework.CommonTitleBarDelegate
import com.norronor.app.base.util.LocalStorage

class SettingDelegate : CommonTitleBarDelegate() {

    // 复用已缓存的绑定对象，否则通过反射调用 bind 绑定内容布局
    val viewBinding: SettingActivityBinding by lazy {
        (viewBindingObj as SettingActivityBinding?)
            ?: (SettingActivityBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, content.getChildAt(0)) as SettingActivityBinding)
                .also { viewBindingObj = it }
    }

    /**
     * The base delegate inflates this layout, and viewBinding binds its first child.
     */
    override fun getContentLayoutId(): Int {
        return R.layout.setting_activity
    }

    override fun initWidget(intent: Intent) {
        super.initWidget(intent)

        setTitle(getString(R.string.common_setting))

        // The version text is a fixed literal and is not read from the installed package.
        viewBinding.settingVersion.text = "v1.0.4"

        viewBinding.settingHiddenH.visibility = View.GONE
        viewBinding.settingHiddenG.visibility = View.GONE
        viewBinding.settingHiddenI.visibility = View.GONE

        // The switch starts off when the flag has never been stored.
        viewBinding.settingLogSwitch.isChecked = LocalStorage.getBoolean("key_log_switch", false)
    }

}
