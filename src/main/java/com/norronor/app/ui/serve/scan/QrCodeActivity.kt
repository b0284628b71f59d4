package com.norronor.app.ui.serve.scan

import android.app.Activity
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.CommonTitleBarDelegate
import com.norronor.app.model.enums.ScanTypeEnum

/**
 * The QR scan screen, started for a result by the device screens (the scanner itself is not in
 * the build yet: a title only).
 */
class QrCodeActivity : BaseActivity<QrCodeTitleDelegate>() {

    override fun getDelegateClass(): Class<QrCodeTitleDelegate> = QrCodeTitleDelegate::class.java

    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int, type: ScanTypeEnum) {
            activity.startActivityForResult(Intent(activity, QrCodeActivity::class.java).putExtra("type", type), requestCode)
        }
    }
}

class QrCodeTitleDelegate : CommonTitleBarDelegate() {
    override fun getContentLayoutId(): Int = R.layout.common_empty_content

    override fun initWidget(intent: Intent) {
        setTitle(getString(R.string.serve_qr_code_title))
    }
}
