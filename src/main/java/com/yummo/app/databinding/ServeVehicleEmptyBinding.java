/*
 * Wraps an included placeholder sub-layout by holding only its root. It performs no lookups, so
 * bind cannot fail.
 */
package com.yummo.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding (an include of serve_vehicle_fragment) for serve_vehicle_empty.xml (ServeVehicleDelegate). */
public final class ServeVehicleEmptyBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  public ServeVehicleEmptyBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeVehicleEmptyBinding bind(@NonNull View rootView) {
    // No cast and no child checks; any view passed in is accepted as is.
    return new ServeVehicleEmptyBinding(rootView);
  }
}
