/*
 * Decides where the app goes on launch, after privacy consent has been given. Consent is asked
 * once and stored as a local flag. With consent, the user goes to sign-in if no stored token or
 * phone exists. Otherwise user info is requested, and the observed result opens either the main
 * tabs or sign-in. Delayed callbacks on the main-thread handler are cleared when the activity is
 * destroyed.
 */
package com.norronor.app.ui

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.DialogFragment
import com.norronor.app.AppDroid
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.model.AuthModel
import com.norronor.app.ui.tab.MainTabActivity
import com.norronor.app.ui.user.login.SignInActivity
import com.norronor.app.ui.user.privacy.PrivacyDialog
import com.norronor.library_amap.common.OpenSdkConstants
import com.norronor.util.YMSharedPreferenceManager
import library.common.framework.logic.ViewModelProviders

class SplashActivity : BaseActivity<SplashDelegate>() {
    companion object {
        /**
         * Delay in milliseconds before startMainActivity opens the main tabs.
         */
        const val BANNER_LOOP_TIME = 1000L
    }

    private val authModel: AuthModel by lazy {
        ViewModelProviders.of(this, AuthModel::class.java)
    }

    private val uiHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun getDelegateClass(): Class<SplashDelegate> = SplashDelegate::class.java

    override fun onCreate() {
        super.onCreate()
        setSwipeBackEnable(false)

        // Registered before autoLogin can send the user-info request, so the response always has
        // an observer.
        observeSignInLiveData()
        // The flag is stored only on confirm, so the dialog returns on every launch until the user
        // accepts.
        if (!LocalStorage.getBoolean("key_agree_privacy")) {
            PrivacyDialog.show(this).setDialogListener(object : ConfirmDialog.DialogListener {
                override fun onCancel(dialogFragment: DialogFragment?) {
                    dialogFragment?.dismissAllowingStateLoss()
                    // Declining closes the splash without initializing or logging in.
                    finish()
                }

                override fun onConfirm(dialogFragment: DialogFragment?) {
                    dialogFragment?.dismissAllowingStateLoss()
                    LocalStorage.putBoolean("key_agree_privacy", true)
                    // Deferred initialization runs only after consent is stored and before the
                    // login attempt.
                    AppDroid.instance.initAfterAgreePrivacy()

                    autoLogin()
                }

            })
        } else {
            autoLogin()
        }
    }

    private fun autoLogin() {
        val token = YMSharedPreferenceManager.instance.getString(OpenSdkConstants.KEY_APP_TOKEN, "")
        val phone = LocalStorage.getString("key_phone")
        // Missing either value skips the network call; the token's empty default counts as
        // missing.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
            SignInActivity.start(this@SplashActivity)
            finish()
        } else {
            //自动登录
            authModel.userInfo()
        }
    }

    private fun observeSignInLiveData() = observe(authModel.userInfoLiveData) {
        viewDelegate.hideProgress()
        // Any failed result falls back to sign-in, and both branches finish the splash.
        if (it.isSuccess) {
            MainTabActivity.start(this@SplashActivity)
        } else {
            SignInActivity.start(this@SplashActivity)
        }
        finish()
    }

    private fun startMainActivity() {
        uiHandler.postDelayed({
            MainTabActivity.start(this@SplashActivity)
            finish()
        }, BANNER_LOOP_TIME)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null drops every pending callback, so a delayed start cannot fire after
        // destruction.
        uiHandler.removeCallbacksAndMessages(null)
    }

}
