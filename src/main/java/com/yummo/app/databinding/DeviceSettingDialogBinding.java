package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for device_setting_dialog.xml (DeviceSettingDelegate). */
public final class DeviceSettingDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View e;

  @NonNull
  public final View f;

  @NonNull
  public final View g;

  @NonNull
  public final TextView i;

  @NonNull
  public final TextView j;

  private DeviceSettingDialogBinding(@NonNull LinearLayout rootView, @NonNull View e, @NonNull View f, @NonNull View g, @NonNull TextView i, @NonNull TextView j) {
    this.rootView = rootView;
    this.e = e;
    this.f = f;
    this.g = g;
    this.i = i;
    this.j = j;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSettingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.device_setting_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSettingDialogBinding bind(@NonNull View rootView) {
    View e = rootView.findViewById(R.id.llConnectBle);
    if (e == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.llConnectBle)));
    }
    View f = rootView.findViewById(R.id.llConnectWifi);
    if (f == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.llConnectWifi)));
    }
    View g = rootView.findViewById(R.id.llRemoveDevice);
    if (g == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.llRemoveDevice)));
    }
    TextView i = rootView.findViewById(R.id.tvConnectBle);
    if (i == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tvConnectBle)));
    }
    TextView j = rootView.findViewById(R.id.tvConnectWifi);
    if (j == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tvConnectWifi)));
    }
    return new DeviceSettingDialogBinding((LinearLayout) rootView, e, f, g, i, j);
  }
}
