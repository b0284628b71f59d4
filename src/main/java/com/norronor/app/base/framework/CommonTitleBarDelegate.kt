/*
 * Builds the root from the common title bar layout, with the delegate's content added below the
 * bar. The title and right-action setters look up their views inside the bar on every call, so
 * they work only after createRootView has run.
 */
package com.norronor.app.base.framework

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.motuofans.app.R
import library.common.framework.ui.activity.view.AppDelegate

/** A screen with the common title bar (back, title, right action) above its content. */
abstract class CommonTitleBarDelegate : AppDelegate() {
    private lateinit var titleBar: View

    override fun createRootView(inflater: LayoutInflater, content: ViewGroup): View {
        // Inflated without a parent, so the layout's root must be a LinearLayout for this cast to
        // hold.
        val root = inflater.inflate(R.layout.common_title_bar_delegate, null) as LinearLayout
        // A height of 0 with weight 1 gives the content all the height the bar leaves free.
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        titleBar = root.findViewById(R.id.commonTitleBar)!!
        // Back behaves like the system back key for the hosting activity.
        titleBar.findViewById<View>(R.id.commonTitleBack).setOnClickListener { activity.onBackPressed() }
        return root
    }

    /**
     * Resolves the string resource, then sets it through the String form.
     */
    fun setTitle(resId: Int) = setTitle(getString(resId))

    fun setTitle(title: String?) {
        titleBar.findViewById<TextView>(R.id.commonTitleText).text = title
    }

    fun setRightText(@StringRes textRes: Int) {
        titleBar.findViewById<TextView>(R.id.commonTitleRight).setText(textRes)
    }

    fun setRightDrawable(resId: Int) {
        // The drawable goes to the left of the right action's text. A resId of 0 removes it.
        titleBar.findViewById<TextView>(R.id.commonTitleRight).setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
    }

    fun setRightListener(listener: View.OnClickListener) {
        titleBar.findViewById<View>(R.id.commonTitleRight).setOnClickListener(listener)
    }
}
