/*
 * Wraps a layout whose root is a RecyclerView. bind only casts the given root, and performs no
 * child lookups.
 */
package com.yummo.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for serve_device_fragment.xml (ServeDeviceDelegate). */
public final class ServeDeviceFragmentBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rootView;

  public ServeDeviceFragmentBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  /**
   * Throws ClassCastException if the root given is not a RecyclerView.
   */
  @NonNull
  public static ServeDeviceFragmentBinding bind(@NonNull View rootView) {
    return new ServeDeviceFragmentBinding((RecyclerView) rootView);
  }
}
