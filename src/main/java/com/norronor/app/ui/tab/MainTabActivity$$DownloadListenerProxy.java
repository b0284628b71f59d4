/*
 * Passes two Aria download events on to MainTabActivity. setListener stores the activity, and the
 * two task callbacks call its taskRunning and taskComplete with the same DownloadTask.
 */
package com.norronor.app.ui.tab;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * Written by hand, as Aria's annotation compiler (not served) would generate it: the download
 * listener that Aria.download(activity).register() looks up by the name
 * MainTabActivity + "$$DownloadListenerProxy" and hands the activity, forwarding the events of the
 * methods MainTabActivity marks with @Download.onTaskRunning and @Download.onTaskComplete.
 */
public final class MainTabActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private MainTabActivity activity;

  @Override
  public void onTaskRunning(final DownloadTask task) {
    activity.taskRunning(task);
  }

  @Override
  public void onTaskComplete(final DownloadTask task) {
    activity.taskComplete(task);
  }

  @Override
  public void setListener(final Object obj) {
    // setListener must run before any event, since until then activity is null and a forwarded
    // event throws NullPointerException. The cast fails for any object that is not a
    // MainTabActivity.
    this.activity = (MainTabActivity) obj;
  }
}
