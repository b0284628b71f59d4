/*
 * Wraps one row of a device list: an icon, a name label, and two small status images, under a
 * LinearLayout root. inflate builds the row and hands it to bind. bind resolves the four children
 * in order and throws on the first one missing, so a returned instance has all of them.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for serve_vehicle_device_item.xml (ServeVehicleToDeviceAdapter). */
public final class ServeVehicleDeviceItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final ImageView ivWifi;

  @NonNull
  public final ImageView ivBle;

  public ServeVehicleDeviceItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon, @NonNull TextView tvName, @NonNull ImageView ivWifi, @NonNull ImageView ivBle) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
    this.ivWifi = ivWifi;
    this.ivBle = ivBle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeVehicleDeviceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_vehicle_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServeVehicleDeviceItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The layout IDs differ from the field names. deviceIcon, deviceName, ivDeviceWifi and
      // ivDeviceBle fill ivIcon, tvName, ivWifi and ivBle respectively.
      id = R.id.deviceIcon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.deviceName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.ivDeviceWifi;
      ImageView ivWifi = rootView.findViewById(id);
      if (ivWifi == null) {
        break missingId;
      }

      id = R.id.ivDeviceBle;
      ImageView ivBle = rootView.findViewById(id);
      if (ivBle == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new ServeVehicleDeviceItemBinding((LinearLayout) rootView, ivIcon, tvName, ivWifi, ivBle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
