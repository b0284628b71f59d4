package com.yummo.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** Binding for device_connect_activity.xml (DeviceConnectDelegate): the list, root field c. */
public final class DeviceConnectActivityBinding implements ViewBinding {
  @NonNull
  public final RecyclerView c;

  public DeviceConnectActivityBinding(@NonNull RecyclerView c) {
    this.c = c;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return c;
  }

  @NonNull
  public static DeviceConnectActivityBinding bind(@NonNull View rootView) {
    return new DeviceConnectActivityBinding((RecyclerView) rootView);
  }
}
