/*
 * The layout of this screen consists of a single RecyclerView, so the binding wraps the root
 * itself and looks nothing up.
 */
package com.yummo.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** Binding for device_connect_activity.xml (DeviceConnectDelegate): the list is the root. */
public final class DeviceConnectActivityBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rvSignalSource;

  public DeviceConnectActivityBinding(@NonNull RecyclerView rvSignalSource) {
    this.rvSignalSource = rvSignalSource;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rvSignalSource;
  }

  @NonNull
  public static DeviceConnectActivityBinding bind(@NonNull View rootView) {
    // With no lookup, a missing id cannot fail here. A root that is not a RecyclerView throws
    // ClassCastException instead.
    return new DeviceConnectActivityBinding((RecyclerView) rootView);
  }
}
