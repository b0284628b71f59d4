/*
 * Gives each screen a view delegate, created by reflection from the class the subclass names. It
 * also adds helpers that observe LiveData bound to the activity's lifecycle.
 */
package com.norronor.app.base.framework

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import library.common.framework.ui.activity.view.AppDelegate

/**
 * Base of the app's screens. onCreate(Bundle) creates the delegate from [getDelegateClass],
 * which inflates its layout and runs its initWidget hooks; then the no-argument [onCreate] hook
 * runs, then the delegate's onShow.
 *
 * Written in Kotlin for the member extension [observe] on LiveData; [viewDelegate] is a
 * lateinit property, so Java subclasses see it as a field.
 */
abstract class BaseActivity<D : AppDelegate> : AppCompatActivity() {
    protected lateinit var viewDelegate: D

    abstract fun getDelegateClass(): Class<D>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance needs a public no-argument constructor on the delegate class.
        viewDelegate = getDelegateClass().newInstance()
        viewDelegate.create(this, layoutInflater)
        // The delegate's root view becomes the whole content before the initWidget calls, so they
        // find their views already attached.
        setContentView(viewDelegate.rootView)
        viewDelegate.initWidget()
        viewDelegate.initWidget(savedInstanceState)
        // The three initWidget overloads run in turn: with no arguments, with the saved state
        // (null on a first start), then with the starting intent.
        viewDelegate.initWidget(intent)
        onCreate()
        viewDelegate.onShow()
    }

    /** Runs once the delegate's view exists. */
    open fun onCreate() {}

    /** This build has no swipe-back gesture, so there is nothing to switch. */
    fun setSwipeBackEnable(enable: Boolean) {}

    /**
     * Both forms use the activity as lifecycle owner. Values arrive only while it is at least
     * started, and the observer is removed when it is destroyed.
     */
    fun <T> observe(live: LiveData<T>, observer: (T) -> Unit) {
        live.observe(this) { observer(it) }
    }

    /**
     * JvmName keeps this extension's JVM signature apart from the observe above, which compiles to
     * the same parameter types.
     */
    @JvmName("observeLiveData")
    fun <T> LiveData<T>.observe(observer: (T) -> Unit) {
        observe(this@BaseActivity) { observer(it) }
    }
}
