/*
 * Binds a vehicle card sub-layout that another layout's binding reaches through an include. It
 * holds the pager, the navigation arrows, the parameter list and two text labels. bind is called
 * with the included root view rather than an inflated layout. It checks seven child IDs in order
 * and either returns a complete instance or throws naming the first absent one.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.motuofans.app.R;

/** Binding (an include of serve_vehicle_fragment) for serve_vehicle_card.xml (ServeVehicleDelegate). */
public final class ServeVehicleCardBinding implements ViewBinding {
  /**
   * Kept as a plain View with no cast, so the card's top element can be any view type.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final View llParam;

  @NonNull
  public final ImageView ivNextVehicle;

  @NonNull
  public final ImageView ivPreVehicle;

  @NonNull
  public final RecyclerView rvParam;

  @NonNull
  public final TextView tvVehicleIndex;

  @NonNull
  public final TextView tvVehicleName;

  @NonNull
  public final ViewPager2 vehicleBanner;

  public ServeVehicleCardBinding(@NonNull View rootView, @NonNull View llParam, @NonNull ImageView ivNextVehicle, @NonNull ImageView ivPreVehicle, @NonNull RecyclerView rvParam, @NonNull TextView tvVehicleIndex, @NonNull TextView tvVehicleName, @NonNull ViewPager2 vehicleBanner) {
    this.rootView = rootView;
    this.llParam = llParam;
    this.ivNextVehicle = ivNextVehicle;
    this.ivPreVehicle = ivPreVehicle;
    this.rvParam = rvParam;
    this.tvVehicleIndex = tvVehicleIndex;
    this.tvVehicleName = tvVehicleName;
    this.vehicleBanner = vehicleBanner;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Can also be called from ServeVehicleFragmentBinding.bind. A missing child here then surfaces
   * as that caller's exception, naming an ID inside the card.
   */
  @NonNull
  public static ServeVehicleCardBinding bind(@NonNull View rootView) {
    // Updated before every lookup so the code after the labeled block knows which ID failed.
    int id;
    missingId: {
      id = R.id.llParam;
      View llParam = rootView.findViewById(id);
      if (llParam == null) {
        break missingId;
      }

      // Resource IDs do not always match field names. For example, iv_next_vehicle fills
      // ivNextVehicle, so a layout rename must update the ID string here, not the field.
      id = R.id.iv_next_vehicle;
      ImageView ivNextVehicle = rootView.findViewById(id);
      if (ivNextVehicle == null) {
        break missingId;
      }

      id = R.id.iv_pre_vehicle;
      ImageView ivPreVehicle = rootView.findViewById(id);
      if (ivPreVehicle == null) {
        break missingId;
      }

      id = R.id.rvParam;
      RecyclerView rvParam = rootView.findViewById(id);
      if (rvParam == null) {
        break missingId;
      }

      id = R.id.tvVehicleIndex;
      TextView tvVehicleIndex = rootView.findViewById(id);
      if (tvVehicleIndex == null) {
        break missingId;
      }

      id = R.id.tvVehicleName;
      TextView tvVehicleName = rootView.findViewById(id);
      if (tvVehicleName == null) {
        break missingId;
      }

      id = R.id.vehicleBanner;
      ViewPager2 vehicleBanner = rootView.findViewById(id);
      if (vehicleBanner == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. Any earlier miss skips to the throw below.
      return new ServeVehicleCardBinding(rootView, llParam, ivNextVehicle, ivPreVehicle, rvParam, tvVehicleIndex, tvVehicleName, vehicleBanner);
    }
    // Turns the last assigned id into its resource name. For example, a card lacking rvParam
    // reports the rvParam entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
