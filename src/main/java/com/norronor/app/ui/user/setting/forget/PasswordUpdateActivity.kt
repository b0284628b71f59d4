/*
 * Runs the change-password screen. It reads three fields from the delegate's binding, checks them
 * on the device, and sends a ChangePasswordRequest through AuthModel. The outcome comes back on
 * changePasswordLiveData, which is subscribed once in onCreate. On success it shows a toast and
 * closes the screen; on failure it shows the returned message. The tvForget click opens
 * PasswordResetActivity instead.
 */
package com.norronor.app.ui.user.setting.forget

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.motuofans.app.R
import com.norronor.app.api.requests.ChangePasswordRequest
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.model.AuthModel
import com.norronor.app.ui.user.setting.resetpw.PasswordResetActivity
import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.widget.ToastHelper

class PasswordUpdateActivity : BaseActivity<PasswordUpdateDelegate>() {

    private val authModel: AuthModel by lazy {
        ViewModelProviders.of(this, AuthModel::class.java)
    }

    private fun observeLiveData() {
        observe(authModel.changePasswordLiveData) {
            if (it.isSuccess) {
                ToastHelper.showToast(this, getString(R.string.user_setting_change_success))
                finish()
            } else {
                ToastHelper.showToast(this, it.msg)
            }
        }
    }

    private fun resetPassword() {
        val origin = viewDelegate.viewBinding.etOriginPass.text.toString()
        val newPass = viewDelegate.viewBinding.etNewPass.text.toString()
        val confirmPass = viewDelegate.viewBinding.etConfirmNewPass.text.toString()
        // If any field is empty the method returns with no message, so nothing is sent and nothing
        // is shown.
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(confirmPass)) {
            return
        }

        // The two entries are compared exactly, with no trimming, so "abc" and "abc " count as
        // different.
        if (newPass != confirmPass) {
            ToastHelper.showToast(this, getString(R.string.user_setting_password_equal_two))
            return
        }

        // Only the current and new passwords are sent; the confirmation is used only in the local
        // check.
        authModel.changePassword(ChangePasswordRequest(origin, newPass))
    }

    private fun setListeners() {
        viewDelegate.setOnClickListener({
            PasswordResetActivity.start(this)
        }, R.id.tvForget)

        viewDelegate.setOnClickListener({
            resetPassword()
        }, R.id.btnReset)
    }


    override fun getDelegateClass(): Class<PasswordUpdateDelegate> {
        return PasswordUpdateDelegate::class.java
    }


    override fun onCreate() {
        super.onCreate()

        setListeners()
        observeLiveData()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, PasswordUpdateActivity::class.java))
        }
    }
}
