/*
 * Ties BindPhoneDelegate's two fields to AuthModel. The send button asks for a code for the phone,
 * and the bind button submits the phone and code. Each click shows a progress view, and the
 * matching LiveData observer hides it again. Only a successful bind ends the screen with
 * RESULT_OK. Failures keep it open and show the server's msg as a toast. Leaving by back returns
 * Android's default RESULT_CANCELED.
 */
package com.norronor.app.ui.user.login.bindphone

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.CommonTitleBarDelegate
import com.norronor.app.model.AuthModel
import library.common.framework.logic.ViewModelProviders

/**
 * After a WeChat sign-in with no phone: binds a phone by SMS code (AuthModel.wechatBindPhone) and
 * returns RESULT_OK once bound.
 */
class BindPhoneActivity : BaseActivity<BindPhoneDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, BindPhoneActivity::class.java), requestCode)
        }
    }

    /**
     * Lazy, so the model is first looked up inside onCreate, once the activity can act as its
     * owner.
     */
    private val authModel: AuthModel by lazy {
        ViewModelProviders.of(this, AuthModel::class.java)
    }

    override fun getDelegateClass(): Class<BindPhoneDelegate> = BindPhoneDelegate::class.java

    override fun onCreate() {
        super.onCreate()
        viewDelegate.setTitle(getString(R.string.bind_phone_title))
        viewDelegate.setOnClickListener(View.OnClickListener {
            // The phone is read at click time, so whatever is typed then is what gets sent.
            viewDelegate.showProgress(null)
            authModel.sendCode(viewDelegate.phone)
        }, R.id.tvSendCode)
        viewDelegate.setOnClickListener(View.OnClickListener {
            viewDelegate.showProgress(null)
            authModel.wechatBindPhone(viewDelegate.phone, viewDelegate.code)
        }, R.id.btnBind)

        // Observers are registered once in onCreate. Each result only hides the progress shown by
        // its own click.
        observe(authModel.sendCodeLiveData) {
            viewDelegate.hideProgress()
            // A successful send stays silent; only a failure shows its msg.
            if (!it.isSuccess) {
                viewDelegate.showToast(it.msg)
            }
        }
        observe(authModel.wechatBindPhoneLiveData) {
            viewDelegate.hideProgress()
            if (it.isSuccess) {
                // Lets the caller's onActivityResult, matched by the requestCode given to start,
                // learn that the bind succeeded.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
    }
}

/**
 * Looks up and trims both fields on every access, so each read reflects the current text rather
 * than a cached copy.
 */
class BindPhoneDelegate : CommonTitleBarDelegate() {
    val phone: String
        get() = content.findViewById<EditText>(R.id.etPhone)!!.text.toString().trim()

    val code: String
        get() = content.findViewById<EditText>(R.id.etCode)!!.text.toString().trim()

    override fun getContentLayoutId(): Int = R.layout.bind_phone_activity
}
