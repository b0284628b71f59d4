/*
 * Wraps a dialog layout holding a single RecyclerView under a LinearLayout root. bind checks that
 * one child and either returns the binding or throws with its resource name.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for serve_vehicle_model_list_dialog.xml (ServeVehicleModelListDelegate). */
public final class ServeVehicleModelListDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvVehicleModel;

  public ServeVehicleModelListDialogBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvVehicleModel) {
    this.rootView = rootView;
    this.rvVehicleModel = rvVehicleModel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeVehicleModelListDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvVehicleModel;
      RecyclerView rvVehicleModel = rootView.findViewById(id);
      if (rvVehicleModel == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException instead of the
      // missing-view error.
      return new ServeVehicleModelListDialogBinding((LinearLayout) rootView, rvVehicleModel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
