/*
 * Wraps a ScrollView-rooted layout with a single TextView child. bind looks up that child by id
 * and casts the root, and throws if the child is absent.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for log_file_detail_activity.xml (LogFileDetailDelegate). */
public final class LogFileDetailActivityBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextView tvContent;

  public LogFileDetailActivityBinding(@NonNull ScrollView rootView, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The labeled block has only one lookup here. Breaking out of it leads straight to the error
   * message built from id.
   */
  @NonNull
  public static LogFileDetailActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvContent;
      TextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root given is not a ScrollView.
      return new LogFileDetailActivityBinding((ScrollView) rootView, tvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
