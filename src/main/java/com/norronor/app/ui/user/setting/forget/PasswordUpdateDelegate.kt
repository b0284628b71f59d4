/*
 * Supplies the change-password layout and title, and owns the show and hide toggles for the three
 * password fields. viewBinding is created once and cached in viewBindingObj, so the activity and
 * the toggle handler read the same binding. One click listener serves three icon ids and branches
 * on the id of the clicked view. Each branch switches its field between masked text
 * (PasswordTransformationMethod) and plain text (HideReturnsTransformationMethod) and swaps the
 * icon to match.
 */
package com.norronor.app.ui.user.setting.forget

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.motuofans.app.R
import com.yummo.app.databinding.PasswordUpdateActivityBinding
import com.norronor.app.base.framework.CommonTitleBarDelegate

class PasswordUpdateDelegate : CommonTitleBarDelegate() {

    // Reuses the cached binding, or binds the first child of the content view
    val viewBinding: PasswordUpdateActivityBinding by lazy {
        var binding = viewBindingObj as PasswordUpdateActivityBinding?
        if (binding == null) {
            // This calls the generated static bind(View) by reflection with a null receiver, so
            // the inflated layout root must already be the content's first child when viewBinding
            // is first read.
            binding = PasswordUpdateActivityBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, content.getChildAt(0)) as PasswordUpdateActivityBinding
            // Storing the binding means later reads of viewBindingObj reuse it without reflection.
            viewBindingObj = binding
        }
        binding
    }

    override fun getContentLayoutId() = R.layout.password_update_activity

    override fun initWidget(intent: Intent) {
        super.initWidget(intent)

        setTitle(getString(R.string.user_setting_password_chage))

        setPasswordHideListener()

    }

    /**
     * One listener covers all three icons; an id outside the three cases does nothing.
     */
    private fun setPasswordHideListener() {
        setOnClickListener({
            when (it.id) {
                R.id.ivOriginPass -> {
                    // This checks identity against the shared singleton. Only a field currently
                    // shown as plain text through HideReturns gets masked; any other method,
                    // including the masked one, becomes plain text.
                    if (viewBinding.etOriginPass.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                        viewBinding.etOriginPass.transformationMethod = PasswordTransformationMethod.getInstance()
                        viewBinding.ivOriginPass.setImageResource(R.drawable.password_hide_icon)
                    } else {
                        viewBinding.etOriginPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        viewBinding.ivOriginPass.setImageResource(R.drawable.password_show_icon)
                    }
                }

                // Same toggle as above, applied to the new-password field and its icon.
                R.id.ivNewPass -> {
                    if (viewBinding.etNewPass.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                        viewBinding.etNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
                        viewBinding.ivNewPass.setImageResource(R.drawable.password_hide_icon)
                    } else {
                        viewBinding.etNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        viewBinding.ivNewPass.setImageResource(R.drawable.password_show_icon)
                    }
                }

                // Same toggle as above, applied to the confirmation field and its icon.
                R.id.ivConfirmNewPass -> {
                    if (viewBinding.etConfirmNewPass.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                        viewBinding.etConfirmNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
                        viewBinding.ivConfirmNewPass.setImageResource(R.drawable.password_hide_icon)
                    } else {
                        viewBinding.etConfirmNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        viewBinding.ivConfirmNewPass.setImageResource(R.drawable.password_show_icon)
                    }
                }
            }

        }, R.id.ivOriginPass, R.id.ivNewPass, R.id.ivConfirmNewPass)
    }
}
