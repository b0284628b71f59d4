/*
 * Builds and owns a screen's views. create() stores the activity, fills a new FrameLayout with the
 * content layout and lets the subclass wrap it into rootView, so every other member needs create()
 * first. View bindings are made reflectively from the content layout's root and cached in one
 * slot. The load helper, progress dialog, toasts and snackbars show state over that content.
 */
package library.common.framework.ui.activity.view

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import com.norronor.app.base.framework.load.BaseLoadHelper
import library.common.framework.ui.widget.ToastHelper

/**
 * The view half of a screen: BaseActivity/BaseFragment create it, call [create] (which inflates
 * [getContentLayoutId] into [content]), then the initWidget hooks, then their own onCreate() hook,
 * then [onShow].
 */
abstract class AppDelegate {
    /** The view binding a subclass caches here once it has bound [content]'s first child. */
    var viewBindingObj: Any? = null

    /**
     * Assigned only by create(). Reading it earlier throws.
     */
    lateinit var activity: FragmentActivity
        private set

    /** Holds the inflated content layout as its only child. */
    lateinit var content: ViewGroup
        private set

    /** The view the activity or fragment shows. */
    lateinit var rootView: View
        private set

    /**
     * Made on first use by getLoadViewHelper, which subclasses can override. It needs create() to
     * have run.
     */
    val loadHelper: BaseLoadHelper by lazy { getLoadViewHelper(content) }

    /** The fragment whose view this is (BaseFragment sets it), or null for an activity's. */
    var hostFragment: Fragment? = null

    val resources get() = activity.resources

    fun getString(resId: Int): String = activity.getString(resId)

    /**
     * The cast is unchecked, so a wrong T fails only where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> getFragment(): T? = hostFragment as T?

    /** The binding of [content]'s first child: the cached one, else bound now by the class's static bind(View). */
    inline fun <reified T : ViewBinding> bindingView(): T = (viewBindingObj as T?)
        ?: (T::class.java.getMethod("bind", View::class.java).invoke(null, content.getChildAt(0)) as T)
            .also { viewBindingObj = it }

    /**
     * The binding is made on first access, which must come after create().
     */
    inline fun <reified T : ViewBinding> lazyBinding(): Lazy<T> = lazy { bindingView<T>() }

    private var progressDialog: ProgressDialog? = null

    abstract fun getContentLayoutId(): Int

    /** Builds the root view around a new content container; the subclasses add their title bar. */
    protected abstract fun createRootView(inflater: LayoutInflater, content: ViewGroup): View

    fun create(activity: FragmentActivity, inflater: LayoutInflater) {
        // The order matters. The activity is needed to build content. Inflating with attachToRoot
        // true makes the layout's root the first child of content, which bindingView and get read.
        // createRootView then receives the already filled content.
        this.activity = activity
        content = android.widget.FrameLayout(activity)
        inflater.inflate(getContentLayoutId(), content, true)
        rootView = createRootView(inflater, content)
    }

    open fun initWidget() {}

    open fun initWidget(savedInstanceState: Bundle?) {}

    open fun initWidget(intent: Intent) {}

    open fun onShow() {}

    /**
     * loadHelper calls this with content.
     */
    open fun getLoadViewHelper(view: View): BaseLoadHelper = BaseLoadHelper(view, activity)

    /** Moves a custom title below the status bar. */
    fun fitCustomTitle(view: View) {
        // Adds the height again on every call: paddingTop 8 with a 24 px status bar gives 32, and
        // a second call gives 56.
        view.setPadding(view.paddingLeft, view.paddingTop + loadHelper.statusBarHeight,
            view.paddingRight, view.paddingBottom)
    }

    /** Moves a fragment's custom title below the status bar. */
    fun fitCustomTitle(fragment: Fragment, view: View) = fitCustomTitle(view)

    /** Dark status bar icons on a light title. */
    fun setLightMode(activity: Activity) {
        val decorView = activity.window.decorView
        // OR keeps the flags that are already set.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setOnClickListener(listener: View.OnClickListener, vararg ids: Int) {
        // Ids are looked up in rootView. An id missing there gives a null view, and the call
        // throws.
        ids.forEach { rootView.findViewById<View>(it).setOnClickListener(listener) }
    }

    fun showToast(message: String?) {
        ToastHelper.showToast(activity, message)
    }

    fun showProgress(message: String?) {
        // One dialog is made and reused, so each call only changes its message and shows it again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(activity)
        }
        progressDialog?.setMessage(message)
        progressDialog?.show()
    }

    fun hideProgress() {
        progressDialog?.dismiss()
    }

    /** Shows the load helper's empty view in place of its view. */
    fun showLoadEmpty() {
        loadHelper.showEmpty()
    }

    fun showProgress(message: String?, cancelable: Boolean) {
        showProgress(message)
        // Set on the reused dialog, so it stays in force for later showProgress calls.
        progressDialog?.setCancelable(cancelable)
    }

    /** The loading state of the content: a progress dialog until [hideLoadView]. */
    fun showLoadView() {
        showProgress(null)
    }

    /** Ends the loading state and takes away the empty view, showing the load helper's view again. */
    fun hideLoadView() {
        hideProgress()
        loadHelper.hideLoad()
    }

    /** The view binding T of [content]'s first child (its static bind), cached in [viewBindingObj]. */
    inline fun <reified T> get(): T {
        // A cached binding of another type is replaced, so the next caller asking for a different
        // type binds again.
        if (viewBindingObj !is T) {
            viewBindingObj = T::class.java.getMethod("bind", View::class.java).invoke(null, content.getChildAt(0))
        }
        return viewBindingObj as T
    }

    /** The view with this id in [content]. */
    fun <T : View> get(id: Int): T = content.findViewById(id)

    fun showSnackbar(message: String) {
        // Anchored on content, the container that holds the content layout.
        Snackbar.make(content, message, Snackbar.LENGTH_SHORT).show()
    }
}
