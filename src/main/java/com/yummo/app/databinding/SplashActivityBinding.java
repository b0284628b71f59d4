/*
 * Wraps a layout with one required child view under a LinearLayout root. bind checks that child
 * and throws with its resource name if it is absent.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for splash_activity.xml (SplashDelegate). */
public final class SplashActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View titleBar;

  public SplashActivityBinding(@NonNull LinearLayout rootView, @NonNull View titleBar) {
    this.rootView = rootView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashActivityBinding bind(@NonNull View rootView) {
    // With a single lookup, the missing-ID check is written inline rather than with the
    // labeled-block pattern the other bindings use.
    int id = R.id.titleBar;
    View titleBar = rootView.findViewById(id);
    if (titleBar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new SplashActivityBinding((LinearLayout) rootView, titleBar);
  }
}
