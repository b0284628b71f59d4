/*
 * Opens a device's fence screen and shows a titled empty content layout.
 */
package com.norronor.app.ui.serve.elecfence

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.CommonTitleBarDelegate

/**
 * A device's electronic fence (a title only: nothing of the fence is in the code yet).
 */
class ElectronicFenceActivity : BaseActivity<ElectronicFenceDelegate>() {

    /**
     * The delegate supplies the whole view.
     */
    override fun getDelegateClass(): Class<ElectronicFenceDelegate> = ElectronicFenceDelegate::class.java

    companion object {
        @JvmStatic
        fun start(context: Context, deviceId: String) {
            // The id travels as a string extra under "deviceId".
            context.startActivity(Intent(context, ElectronicFenceActivity::class.java).putExtra("deviceId", deviceId))
        }
    }
}

class ElectronicFenceDelegate : CommonTitleBarDelegate() {
    /**
     * Uses the shared empty layout as content.
     */
    override fun getContentLayoutId(): Int = R.layout.common_empty_content

    /**
     * The intent is passed in but not read; only the title is set.
     */
    override fun initWidget(intent: Intent) {
        setTitle(getString(R.string.serve_electronic_fence_title))
    }
}
