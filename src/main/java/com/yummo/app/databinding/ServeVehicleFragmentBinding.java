/*
 * Binds a screen layout that embeds two included sub-layouts plus module and device lists. bind
 * looks up each include's root by its include ID and passes it to that sub-binding's own bind, so
 * the parent holds nested binding objects rather than raw views. Lookups run in a fixed order and
 * stop at the first absent ID.
 */
package com.yummo.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;
import library.common.framework.ui.widget.RecyclerIndicatorView;

/** Binding for serve_vehicle_fragment.xml (ServeVehicleDelegate). */
public final class ServeVehicleFragmentBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final View llMirror;

  /**
   * A nested binding, reached as noVehicle.getRoot() or through its own fields, not a raw view.
   */
  @NonNull
  public final ServeVehicleEmptyBinding noVehicle;

  @NonNull
  public final ServeVehicleCardBinding vehicleCard;

  @NonNull
  public final View llModule;

  @NonNull
  public final RecyclerView rvVehicleModule;

  @NonNull
  public final RecyclerView rvVehicleDevice;

  @NonNull
  public final RecyclerIndicatorView moduleIndicator;

  public ServeVehicleFragmentBinding(@NonNull View rootView, @NonNull View llMirror, @NonNull ServeVehicleEmptyBinding noVehicle, @NonNull ServeVehicleCardBinding vehicleCard, @NonNull View llModule, @NonNull RecyclerView rvVehicleModule, @NonNull RecyclerView rvVehicleDevice, @NonNull RecyclerIndicatorView moduleIndicator) {
    this.rootView = rootView;
    this.llMirror = llMirror;
    this.noVehicle = noVehicle;
    this.vehicleCard = vehicleCard;
    this.llModule = llModule;
    this.rvVehicleModule = rvVehicleModule;
    this.rvVehicleDevice = rvVehicleDevice;
    this.moduleIndicator = moduleIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeVehicleFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.llMirror;
      View llMirror = rootView.findViewById(id);
      if (llMirror == null) {
        break missingId;
      }

      // This ID belongs to the include's root inside this layout, not to any element of the
      // included file.
      id = R.id.noVehicle;
      View noVehicle = rootView.findViewById(id);
      if (noVehicle == null) {
        break missingId;
      }
      // Runs before the vehicle card is looked up. ServeVehicleEmptyBinding.bind never throws, so
      // this step only wraps the view.
      ServeVehicleEmptyBinding binding_noVehicle = ServeVehicleEmptyBinding.bind(noVehicle);

      id = R.id.vehicleCard;
      View vehicleCard = rootView.findViewById(id);
      if (vehicleCard == null) {
        break missingId;
      }
      // Unlike the step above, this nested bind checks seven children of its own. It can throw
      // with an ID from the card before the remaining lookups here run.
      ServeVehicleCardBinding binding_vehicleCard = ServeVehicleCardBinding.bind(vehicleCard);

      id = R.id.llModule;
      View llModule = rootView.findViewById(id);
      if (llModule == null) {
        break missingId;
      }

      // Resource IDs use underscores here. rv_vehicle_module and rv_vehicle_device fill the
      // camel-case fields.
      id = R.id.rv_vehicle_module;
      RecyclerView rvVehicleModule = rootView.findViewById(id);
      if (rvVehicleModule == null) {
        break missingId;
      }

      id = R.id.rv_vehicle_device;
      RecyclerView rvVehicleDevice = rootView.findViewById(id);
      if (rvVehicleDevice == null) {
        break missingId;
      }

      id = R.id.moduleIndicator;
      RecyclerIndicatorView moduleIndicator = rootView.findViewById(id);
      if (moduleIndicator == null) {
        break missingId;
      }

      // The root is kept uncast as a View, so this layout's top element type is not constrained.
      return new ServeVehicleFragmentBinding(rootView, llMirror, binding_noVehicle, binding_vehicleCard, llModule, rvVehicleModule, rvVehicleDevice, moduleIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
