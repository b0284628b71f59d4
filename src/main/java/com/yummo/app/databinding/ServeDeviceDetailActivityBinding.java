/*
 * Wraps a layout whose only bound view is its ConstraintLayout root. inflate creates the tree
 * without attaching it, adds it to parent on request, and passes it to bind, which performs no id
 * lookups.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for serve_device_detail_activity.xml (ServeDeviceDetailDelegate). */
public final class ServeDeviceDetailActivityBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  private ServeDeviceDetailActivityBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ServeDeviceDetailActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_device_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No child lookups take place, so the only possible failure is a ClassCastException when the
   * root is not a ConstraintLayout.
   */
  @NonNull
  public static ServeDeviceDetailActivityBinding bind(@NonNull View rootView) {
    return new ServeDeviceDetailActivityBinding((ConstraintLayout) rootView);
  }
}
