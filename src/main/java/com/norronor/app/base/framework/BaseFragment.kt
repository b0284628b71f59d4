/*
 * Gives each tab a view delegate that is created by reflection and knows its host fragment.
 * onCreateView builds the delegate and returns its root. Once the view exists, the subclass hook
 * runs, then the delegate's onShow.
 */
package com.norronor.app.base.framework

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import library.common.framework.ui.activity.view.AppDelegate
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the app's tabs: the delegate is created in onCreateView, then the no-argument
 * [onCreate] hook and the delegate's onShow run. [viewDelegate] is a field for Java.
 */
abstract class BaseFragment<D : AppDelegate> : Fragment() {
    protected lateinit var viewDelegate: D

    abstract fun getDelegateClass(): Class<D>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // newInstance needs a public no-argument constructor on the delegate class.
        viewDelegate = getDelegateClass().newInstance()
        // Set before create, so the delegate already has its host while it builds its views.
        viewDelegate.hostFragment = this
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

    /** EventBus messages of a fragment that registers itself (arg1 401: signed out by the server). */
    @Subscribe
    open fun onResponse(msg: Message?) {}

    /**
     * Bound to viewLifecycleOwner, so call it only once the view exists. When the view is
     * destroyed the observer goes too, and a recreated view must observe again.
     */
    fun <T> observe(live: LiveData<T>, observer: (T) -> Unit) {
        live.observe(viewLifecycleOwner) { observer(it) }
    }
}
