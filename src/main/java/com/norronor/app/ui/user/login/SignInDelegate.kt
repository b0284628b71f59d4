/*
 * Runs both sign-in steps on one layout by switching llPhone and llCode. gotoSendCode moves
 * forward and empties the code boxes, and backToInputPhone moves back. All views are found lazily
 * in content, so none may be touched before the layout is set. The four one-digit boxes are read
 * together through inputCode and isInputCodeComplete, and setCodeInputContent moves surplus digits
 * along them.
 */
package com.norronor.app.ui.user.login

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.motuofans.app.R
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.framework.NoTitleBarDelegate

/**
 * Sign-in: the phone step (number, agreement, WeChat), then the code step (4 boxes of one digit).
 */
class SignInDelegate : NoTitleBarDelegate() {
    /**
     * The !! turns a missing id into an exception on first use rather than a silent null.
     */
    private val llPhone: View by lazy { content.findViewById<View>(R.id.llPhone)!! }
    private val llCode: View by lazy { content.findViewById<View>(R.id.llCode)!! }
    private val etPhone: EditText by lazy { content.findViewById<EditText>(R.id.etPhone)!! }
    private val tvSentPhone: TextView by lazy { content.findViewById<TextView>(R.id.tvSentPhone)!! }
    private val cbAgreement: CheckBox by lazy { content.findViewById<CheckBox>(R.id.cbAgreement)!! }

    /** The title: 8 fast taps switch the server (SignInActivity). */
    val ipChangeView: TextView by lazy { content.findViewById<TextView>(R.id.tvTitle)!! }

    /**
     * The order matters: index 0 holds the first digit, and setCodeInputContent treats index - 1
     * as the box before.
     */
    val codeInputs: List<EditText> by lazy {
        listOf(R.id.etCode1, R.id.etCode2, R.id.etCode3, R.id.etCode4).map { content.findViewById<EditText>(it)!! }
    }

    /** The phone of the last sign-in, put in the phone box. */
    var lastLoginPhone: String? = null
        set(value) {
            field = value
            // A null or empty phone keeps whatever the box already holds.
            if (!TextUtils.isEmpty(value)) {
                etPhone.setText(value)
            }
        }

    /**
     * Trimmed, so spaces typed around the number are not sent on.
     */
    val phoneNumber: String
        get() = etPhone.text.toString().trim()

    /**
     * Empty boxes add nothing, so two filled boxes give a code of two characters. Check
     * isInputCodeComplete first.
     */
    val inputCode: String
        get() = codeInputs.joinToString("") { it.text.toString() }

    /**
     * True only when each of the four boxes holds exactly one character.
     */
    val isInputCodeComplete: Boolean
        get() = codeInputs.all { it.text.length == 1 }

    override fun getContentLayoutId(): Int = R.layout.sign_in_activity

    override fun onShow() {
        super.onShow()
        // Sets the title each time the screen shows, so it always follows AppModel's current
        // server.
        setDebugTitle()
    }

    /**
     * Box index - 1 keeps its first digit; the digits after it (content) go into box index, whose
     * own watcher passes them on.
     */
    fun setCodeInputContent(content: String, index: Int) {
        // index must be 1 to 3: an index of 0 reads box -1 and an index of 4 reads past the list,
        // and both throw.
        val previous = codeInputs[index - 1]
        // Worked case: if box 1 holds "57" and content is "7", box 1 becomes "5" and box 2 gets
        // "7".
        if (previous.text.length > 1) {
            previous.setText(previous.text.subSequence(0, 1))
        }
        // An empty remainder still moves the focus on to box index.
        if (content.isNotEmpty()) {
            codeInputs[index].setText(content)
        }
        setNextCodeInputFocusable(codeInputs[index])
    }

    fun setNextCodeInputFocusable(input: EditText) {
        input.requestFocus()
        // The cursor goes to the end, so the next key appends and the box's watcher sees the
        // overflow.
        input.setSelection(input.text.length)
    }

    fun hasApproveAgreement(): Boolean = cbAgreement.isChecked

    /** true marks the phone number as refused by the server. */
    fun setPhoneState(error: Boolean) {
        // Passing null clears both the error icon and its message.
        etPhone.error = if (error) activity.getString(R.string.sign_in_phone_error) else null
    }

    /** The code was sent: show the code step for that phone. */
    fun gotoSendCode() {
        // Shows the trimmed phone as typed at this moment, not the number the code was actually
        // requested for.
        tvSentPhone.text = activity.getString(R.string.sign_in_code_sent, phoneNumber)
        llPhone.visibility = View.GONE
        llCode.visibility = View.VISIBLE
        // Clears the boxes, so a code typed for an earlier number never carries over.
        initInputCodeState()
    }

    fun clearSentPhone() {
        tvSentPhone.text = ""
    }

    /** Empties the code boxes and puts the cursor in the first. */
    fun initInputCodeState() {
        codeInputs.forEach { it.setText("") }
        setNextCodeInputFocusable(codeInputs[0])
    }

    /** Back from the code step to the phone step; false when already there. */
    fun backToInputPhone(): Boolean {
        // Returning false tells the caller that the phone step is already shown, so its back
        // handling can go on to close the screen.
        if (llCode.visibility != View.VISIBLE) {
            return false
        }
        // The code boxes keep their digits here. Only the next gotoSendCode clears them.
        llCode.visibility = View.GONE
        llPhone.visibility = View.VISIBLE
        return true
    }

    /** The title names the server while the other one (AppModel.IP_DEFAULT_STATE false) is used. */
    fun setDebugTitle() {
        // sign_in_debug_title is formatted with AppModel.HOST, so the host in use is visible on
        // screen.
        ipChangeView.text = if (AppModel.IP_DEFAULT_STATE) activity.getString(R.string.sign_in_title)
        else activity.getString(R.string.sign_in_debug_title, AppModel.HOST)
    }
}
