/*
 * Supplies the log-detail layout, the title and the right-hand text. It binds the layout lazily
 * through the same reflective cache in viewBindingObj.
 */
package com.norronor.app.ui.user.setting.log

import android.content.Intent
import android.view.View
import com.motuofans.app.R
import com.yummo.app.databinding.LogFileDetailActivityBinding
import com.norronor.app.base.framework.CommonTitleBarDelegate
import java.io.File

class LogFileDetailDelegate : CommonTitleBarDelegate() {

    // Reuses the cached binding, or binds the first child of the content view
    val viewBinding: LogFileDetailActivityBinding by lazy {
        var binding = viewBindingObj as LogFileDetailActivityBinding?
        if (binding == null) {
            binding = LogFileDetailActivityBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, content.getChildAt(0)) as LogFileDetailActivityBinding
            viewBindingObj = binding
        }
        binding
    }

    override fun getContentLayoutId() = R.layout.log_file_detail_activity

    /**
     * Returns everything before the last slash after File normalises the path. For example,
     * "/a/b/c.txt" gives "/a/b", "/a/b/" becomes "/a/b" and then "/a", "/x" gives "", and "c.txt"
     * with no slash gives "".
     */
    fun getLastFolderFromPath(path: String) =
        File(path).path.let {
            val index = it.lastIndexOf("/")
            if (index != -1) {
                it.substring(0, index)
            } else ""
        }

    override fun initWidget(intent: Intent) {
        super.initWidget(intent)

        setTitle(getString(R.string.user_log_check))
        setRightText(R.string.user_log_path)
    }
}
