/*
 * Shows a log file's text and lets it be shared. The path arrives as the "path" extra set by
 * start. onCreate shows a progress indicator, reads the file on an io thread and posts the text to
 * tvContent on the main thread. The title bar's right action shares the same path as text/plain
 * through FileShareHelper.
 */
package com.norronor.app.ui.user.setting.log

import android.content.Context
import android.content.Intent
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.util.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import library.common.util.FileShareHelper

class LogFileDetailActivity : BaseActivity<LogFileDetailDelegate>() {

    private val path: String by lazy {
        // A missing extra gives an empty path instead of null.
        intent.getStringExtra("path") ?: ""
    }

    private fun loadFileData() {
        Observable.create<String> {
            // The read result is emitted once; an exception thrown inside create goes to the error
            // callback.
            it.onNext(FileUtils.readTextFile(path))
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // This hides the progress shown in onCreate once content arrives; a failed read hides it too.
                    viewDelegate.hideProgress()
                    viewDelegate.viewBinding.tvContent.text = it
                }, { viewDelegate.hideProgress() })
    }

    private fun setListeners() {
        viewDelegate.setRightListener({
            val uri = FileShareHelper.getFileUri(this@LogFileDetailActivity, File(path))
            FileShareHelper.shareFile(this@LogFileDetailActivity, uri, "text/plain")
        })
    }

    override fun getDelegateClass() = LogFileDetailDelegate::class.java

    override fun onCreate() {
        super.onCreate()

        setListeners()

        // The progress is shown before loading starts, so the hideProgress in either callback
        // always has something to close.
        viewDelegate.showProgress(null)

        loadFileData()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, path: String) {
            val intent = Intent(context, LogFileDetailActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }
}
