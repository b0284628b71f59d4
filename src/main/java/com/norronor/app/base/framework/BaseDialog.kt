/*
 * Gives each dialog a view delegate created by reflection and sizes its window. onCreateView
 * builds the delegate and returns its root, and onViewCreated runs the subclass hook. onStart
 * applies the stored size, gravity and animation every time the dialog starts, so a dialog coming
 * back from the background is laid out again the same way.
 */
package com.norronor.app.base.framework

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import library.common.framework.ui.activity.view.AppDelegate

/**
 * Base of the app's dialogs: the delegate is created in onCreateView, then the no-argument
 * [onCreate] hook and the delegate's onShow run. [setPercent] sizes the window as parts of the
 * screen (0: as its content) at a gravity.
 */
abstract class BaseDialog<D : AppDelegate> : DialogFragment() {
    protected lateinit var viewDelegate: D
    /**
     * Fractions of the screen: 0.8 of a 1080-pixel-wide display gives 864 pixels. A value of 0 or
     * less keeps wrap content.
     */
    private var widthPercent = 0f
    private var heightPercent = 0f
    /**
     * 0 leaves the window's own gravity untouched.
     */
    private var gravity = 0

    abstract fun getDelegateClass(): Class<D>

    /** Whether the window slides in (the system's dialog animation otherwise). */
    open fun isNeedAnim(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewDelegate = getDelegateClass().newInstance()
        viewDelegate.create(requireActivity(), inflater)
        viewDelegate.initWidget()
        viewDelegate.initWidget(savedInstanceState)
        return viewDelegate.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreate()
        viewDelegate.onShow()
    }

    /** Runs once the delegate's view exists. */
    open fun onCreate() {}

    /**
     * Only stores the values, which take effect at the next onStart. Call it before the dialog is
     * shown, or the change waits until the dialog restarts.
     */
    fun setPercent(widthPercent: Float, heightPercent: Float, gravity: Int) {
        this.widthPercent = widthPercent
        this.heightPercent = heightPercent
        this.gravity = gravity
    }

    override fun onStart() {
        super.onStart()
        // Sizes come from the whole display in pixels, not from any parent view.
        val metrics = resources.displayMetrics
        dialog?.window?.let {
            it.setLayout(
                if (widthPercent > 0) (metrics.widthPixels * widthPercent).toInt() else WindowManager.LayoutParams.WRAP_CONTENT,
                if (heightPercent > 0) (metrics.heightPixels * heightPercent).toInt() else WindowManager.LayoutParams.WRAP_CONTENT
            )
            if (gravity != 0) it.setGravity(gravity)
            // The platform's input-method window animation provides the slide.
            if (isNeedAnim()) it.setWindowAnimations(android.R.style.Animation_InputMethod)
        }
    }

    /**
     * Bound to the view's lifecycle, so call it from onCreate or later. The observer is removed
     * when the view is destroyed.
     */
    fun <T> observe(live: LiveData<T>, observer: (T) -> Unit) {
        live.observe(viewLifecycleOwner) { observer(it) }
    }
}
