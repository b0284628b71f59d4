/*
 * On construction, inflates its layout into a container of an already created AppDelegate's
 * rootView and keeps the inflated view.
 */
package library.common.framework.ui.activity.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

/**
 * A part of a screen: inflates the layout [getView] into the delegate's view with the id
 * containerId.
 */
abstract class ViewController(appDelegate: AppDelegate, containerId: Int) {
    val activity: FragmentActivity = appDelegate.activity
    private val mView: View

    init {
        val container = appDelegate.rootView.findViewById<ViewGroup>(containerId)
        // Runs in the superclass init, before a subclass's own properties are set, so getView()
        // must not read them. attachToRoot false followed by addView gives the view the
        // container's layout params. containerId must exist in rootView.
        mView = LayoutInflater.from(activity).inflate(getView(), container, false)
        container.addView(mView)
    }

    /** The layout id. */
    abstract fun getView(): Int

    fun getMView(): View = mView

    /** The view binding B of the inflated layout (its static bind), made on first use. */
    inline fun <reified B> lazyViewDataBinding(): Lazy<B> =
        lazy { B::class.java.getMethod("bind", View::class.java).invoke(null, getMView()) as B }
}
