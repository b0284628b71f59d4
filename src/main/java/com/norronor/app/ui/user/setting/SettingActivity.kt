/*
 * Adds the settings screen's behaviour on top of SettingDelegate, which owns the views. onCreate
 * first attaches the property observer, then wires click handlers for the agreements, logout,
 * navigation rows, log sharing and the log switch. An agreement tap shows progress and asks
 * CommonModel for a property by key. The reply comes back through propertyLiveData, where its key
 * is mapped to a page title and the text opens in a web view. Logout waits for a confirm dialog,
 * and the log switch stores a flag that the delegate reads back during setup.
 */
package com.norronor.app.ui.user.setting

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.DialogFragment
import com.motuofans.app.R
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.model.CommonModel
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.base.webview.WebViewActivity
import com.norronor.app.model.AuthModel
import com.norronor.app.ui.user.info.PersonInfoActivity
import com.norronor.app.ui.user.login.SignInActivity
import com.norronor.app.ui.user.setting.aboutus.AboutUsActivity
import com.norronor.app.ui.user.setting.account.AccountSafetyActivity
import com.norronor.app.ui.user.setting.delete.AccountDeleteActivity
import com.norronor.app.ui.user.setting.feedback.FeedbackActivity
import com.norronor.app.util.CrashUtils
import com.norronor.app.util.FileUtils
import com.norronor.category.ui.address.AddressListActivity
import com.norronor.library_amap.service.MapService
import com.norronor.util.YMLogUtils
import java.io.File
import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.widget.ToastHelper
import library.common.util.FileShareHelper

class SettingActivity : BaseActivity<SettingDelegate>() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // The launch intent carries no extras.
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * Both models are created on first access and are scoped to this activity through
     * ViewModelProviders.
     */
    private val authModel by lazy {
        ViewModelProviders.of(this, AuthModel::class.java)
    }

    private val commonModel by lazy {
        ViewModelProviders.of(this, CommonModel::class.java)
    }

    override fun getDelegateClass(): Class<SettingDelegate> =
        SettingDelegate::class.java

    override fun onCreate() {
        super.onCreate()

        //监听协议数据
        observePropertyLiveData()

        // Observation starts before the handlers that send property requests are wired.
        setAgreementListener()
        setLogoutListener()
        setListeners()
        setLogSwitchListener()
    }

    private fun observePropertyLiveData() {
        // Each property reply ends the progress that the agreement click started; a failed result
        // only toasts its message and opens nothing.
        observe(commonModel.propertyLiveData) { result ->
            viewDelegate.hideProgress()

            if (!result.isSuccess) {
                ToastHelper.showToast(this, result.msg)
                return@observe
            }

            val property = result.data
            // A missing value becomes empty text, so the page can still open.
            val content = property?.propertyValue ?: ""
            // The returned key picks the title, e.g. "motorfans-app-about-us" maps to the about-us
            // string; an unknown key or null data gives null, and then no page opens.
            val title = when(result.data?.propertyKey) {
                "motorfans-app-privacy-agreement" -> getString(R.string.user_setting_privacy_agreement)
                "motorfans-app-user-service-agreement" -> getString(R.string.user_setting_serve_agree)
                "motorfans-app-about-us" -> getString(R.string.user_about_us)
                else -> null
            }

            if (title != null) {
                WebViewActivity.startRichData(this, title, content)
            }
        }
    }

    private fun setAgreementListener() {

        //注册协议
        viewDelegate.setOnClickListener({
            // Progress stays visible until the observer receives the reply.
            viewDelegate.showProgress(null)

            // The tapped view's id picks the property key; for llUserAgreement this is the service
            // agreement key.
            val key = when(it.id) {
                R.id.llUserAgreement -> "motorfans-app-user-service-agreement"
                R.id.llPrivacyAgreement -> "motorfans-app-privacy-agreement"
                else -> "motorfans-app-about-us"
            }
            commonModel.getProperty(key)
        }, R.id.llUserAgreement)

        //隐私协议
        viewDelegate.setOnClickListener({

            // The privacy row skips the property request and loads a fixed page address in the web
            // view.
            WebViewActivity.startUrl(
                this,
                getString(R.string.user_setting_privacy_agreement),
                "http://prod.app.example/privacy.html"
            )
        }, R.id.llPrivacyAgreement)
    }

    private fun setLogoutListener() {
        viewDelegate.setOnClickListener({
            // Nothing is logged out until the user confirms; the cancel label is drawn fake-bold
            // and the confirm label is not.
            ConfirmDialog.show(this)
                .setTitle(getString(R.string.user_loginout_title))
                .setCancelText(getString(R.string.common_cancel))
                .setConfirmText(getString(R.string.common_exit))
                .setFakeBoldCancel(true)
                .setFakeBoldConfirm(false)
                .setListener(object : ConfirmDialog.DialogListener{
                    override fun onCancel(dialog: DialogFragment) {
                        // Cancel only closes the dialog and calls nothing on the models.
                        dialog.dismissAllowingStateLoss()
                    }

                    override fun onConfirm(dialog: DialogFragment) {
                        //1.dismiss掉dialog
                        dialog.dismissAllowingStateLoss()

                        //2.调用logout
                        authModel.logout()

                        //3.交给登录界面处理退出登录
                        SignInActivity.logout(this@SettingActivity)
                    }
                })
        }, R.id.btnLogout)
    }

    private fun setListeners() {
        viewDelegate.setOnClickListener({
            PersonInfoActivity.start(this)
        }, R.id.llPersonInfo)
        viewDelegate.setOnClickListener({
            AddressListActivity.start(this, false)
        }, R.id.llReceiveAddress)
        viewDelegate.setOnClickListener({
            FeedbackActivity.start(this)
        }, R.id.llFeedback)
        viewDelegate.setOnClickListener({
            AccountDeleteActivity.start(this)
        }, R.id.tvAccountDelete)
        viewDelegate.setOnClickListener({
            AccountSafetyActivity.start(this)
        }, R.id.llAccountSecure)
        viewDelegate.setOnClickListener({
            AboutUsActivity.start(this)
        }, R.id.llAboutUs)

        viewDelegate.setOnClickListener({
            // Each log row shares only if its file exists at tap time; otherwise a not-found toast
            // is shown instead of starting a share.
            if (FileUtils.fileExists(CrashUtils.getCrashPath())) {
                shareLogFile(CrashUtils.getCrashPath())
            } else {
                viewDelegate.showToast(getString(R.string.user_setting_log_records_find_not_tips))
            }
        }, R.id.llLogCrash)
        viewDelegate.setOnClickListener({
            // This is the same existence check, here for the log file held by YMLogUtils.
            if (FileUtils.fileExists(YMLogUtils.logFile.path)) {
                shareLogFile(YMLogUtils.logFile.path)
            } else {
                viewDelegate.showToast(getString(R.string.user_setting_log_records_find_not_tips))
            }
        }, R.id.llLogControl)
    }

    /**
     *   分享本地日志文件
     */
    private fun shareLogFile(path:String){
        // FileShareHelper turns the path into a shareable Uri, which is then shared with the
        // plain-text MIME type.
        val fileUri: Uri = FileShareHelper.getFileUri(this, File(path))
        FileShareHelper.shareFile(this, fileUri, "text/plain")
    }


    private fun setLogSwitchListener() {
        // Each toggle stores the state under key_log_switch, which SettingDelegate reads to
        // restore the switch, and applies it to map logging at once.
        viewDelegate.viewBinding.settingLogSwitch.setOnCheckedChangeListener { _, isChecked ->
            LocalStorage.putBoolean("key_log_switch", isChecked)
            MapService.setLogEnable(isChecked)
        }
    }

}
