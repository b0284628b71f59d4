/*
 * Keeps the offer in three fields that the setters change and showState copies onto the inflated
 * layout, so setting values before or after the view exists ends in the same screen. The setters
 * chain, except setCheckListener and setProgress. The update button only calls Listener.update,
 * and progress comes in only through setProgress. Any non-null progress trades the button row for
 * the progress bar for good, since nothing sets it back to null.
 */
package com.norronor.app.ui.tab.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.motuofans.app.R

/**
 * 版本更新: the new version, "update now" and, unless the update is forced, "later". Once the
 * update runs, the buttons give way to its progress. A forced update can't be cancelled.
 * The setters may run before the view exists: what they set is shown when it is created.
 */
class VersionUpdateDialog : DialogFragment() {

  interface Listener {
    fun update()
  }

  companion object {
    @JvmStatic
    fun show(activity: FragmentActivity): VersionUpdateDialog {
      val dialog = VersionUpdateDialog()
      dialog.show(activity.supportFragmentManager, VersionUpdateDialog::class.java.simpleName)
      return dialog
    }
  }

  private var versionCode: String? = null
  private var forceUpdate = false
  /**
   * null means no update is running. Any value, even 0, shows the bar and hides both buttons.
   */
  private var progress: Int? = null
  private var listener: Listener? = null

  fun setVersionCode(versionCode: String?): VersionUpdateDialog {
    this.versionCode = versionCode
    showState()
    return this
  }

  fun isForceUpdate(forceUpdate: Boolean?): VersionUpdateDialog {
    // A null argument counts as false.
    this.forceUpdate = forceUpdate == true
    // DialogFragment's isCancelable covers both back and outside taps, so a forced update can only
    // be left through the update button.
    isCancelable = !this.forceUpdate
    showState()
    return this
  }

  fun setCheckListener(listener: Listener) {
    this.listener = listener
  }

  fun setProgress(progress: Int) {
    this.progress = progress
    showState()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.version_update_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Dismisses while allowing state loss, so a tap made as the activity saves its state does not
    // throw.
    view.findViewById<View>(R.id.tvVersionCancel).setOnClickListener { dismissAllowingStateLoss() }
    view.findViewById<View>(R.id.tvVersionUpdate).setOnClickListener { listener?.update() }
    showState()
  }

  private fun showState() {
    // Before onViewCreated, or after the view is gone, the setters only store their values.
    val view = view ?: return
    view.findViewById<TextView>(R.id.tvVersionCode).text = getString(R.string.version_update_code, versionCode ?: "")
    view.findViewById<View>(R.id.tvVersionCancel).visibility = if (forceUpdate) View.GONE else View.VISIBLE
    val progressBar = view.findViewById<ProgressBar>(R.id.pbVersionProgress)
    progressBar.visibility = if (progress == null) View.GONE else View.VISIBLE
    // A null progress is drawn as 0, though the bar is hidden then.
    progressBar.progress = progress ?: 0
    view.findViewById<View>(R.id.llVersionButtons).visibility = if (progress == null) View.VISIBLE else View.GONE
  }
}
