/*
 * Wraps a banner item whose entire layout is one ImageView. inflate creates it from the layout and
 * delegates to bind, which only casts the root. There are no child lookups, so nothing can be
 * reported missing.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for serve_vehicle_banner_item.xml (VehicleBannerAdapter). */
public final class ServeVehicleBannerItemBinding implements ViewBinding {
  @NonNull
  public final ImageView rootView;

  public ServeVehicleBannerItemBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeVehicleBannerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_vehicle_banner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServeVehicleBannerItemBinding bind(@NonNull View rootView) {
    // The only failure possible is ClassCastException when the root is not an ImageView.
    return new ServeVehicleBannerItemBinding((ImageView) rootView);
  }
}
