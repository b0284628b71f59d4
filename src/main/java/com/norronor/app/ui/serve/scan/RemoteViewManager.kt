/*
 * Forwards the owning activity's lifecycle events to a RemoteView, after calling the view's
 * onCreate directly.
 */
package com.norronor.app.ui.serve.scan

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.hms.hmsscankit.RemoteView

/** Keeps the scan view in step with its screen: create now, then start, resume, pause, stop and destroy with it. */
class RemoteViewManager(private val remoteView: RemoteView) : LifecycleEventObserver {

    /**
     * A lifecycle observer catches up when it is added, so if the activity has already started,
     * its onStart and onResume reach the view at once. ON_CREATE is ignored below because the view
     * is created here. With a null activity, only onCreate runs.
     */
    fun onCreate(activity: AppCompatActivity?, savedInstanceState: Bundle?) {
        remoteView.onCreate(savedInstanceState)
        activity?.lifecycle?.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> remoteView.onStart()
            Lifecycle.Event.ON_RESUME -> remoteView.onResume()
            Lifecycle.Event.ON_PAUSE -> remoteView.onPause()
            Lifecycle.Event.ON_STOP -> remoteView.onStop()
            Lifecycle.Event.ON_DESTROY -> remoteView.onDestroy()
            else -> {}
        }
    }
}
