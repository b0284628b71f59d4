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
  public final View c;

  @NonNull
  public final ServeVehicleEmptyBinding d;

  @NonNull
  public final ServeVehicleCardBinding e;

  @NonNull
  public final View f;

  @NonNull
  public final RecyclerView g;

  @NonNull
  public final RecyclerView h;

  @NonNull
  public final RecyclerIndicatorView i;

  @NonNull
  public final RecyclerView rvVehicleModule;

  @NonNull
  public final RecyclerView rvVehicleDevice;

  public ServeVehicleFragmentBinding(@NonNull View rootView, @NonNull View c, @NonNull ServeVehicleEmptyBinding d, @NonNull ServeVehicleCardBinding e, @NonNull View f, @NonNull RecyclerView g, @NonNull RecyclerView h, @NonNull RecyclerIndicatorView i, @NonNull RecyclerView rvVehicleModule, @NonNull RecyclerView rvVehicleDevice) {
    this.rootView = rootView;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
    this.g = g;
    this.h = h;
    this.i = i;
    this.rvVehicleModule = rvVehicleModule;
    this.rvVehicleDevice = rvVehicleDevice;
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
      View c = rootView.findViewById(id);
      if (c == null) {
        break missingId;
      }

      id = R.id.noVehicle;
      View d_ = rootView.findViewById(id);
      if (d_ == null) {
        break missingId;
      }
      ServeVehicleEmptyBinding d = ServeVehicleEmptyBinding.bind(d_);

      id = R.id.vehicleCard;
      View e_ = rootView.findViewById(id);
      if (e_ == null) {
        break missingId;
      }
      ServeVehicleCardBinding e = ServeVehicleCardBinding.bind(e_);

      id = R.id.llModule;
      View f = rootView.findViewById(id);
      if (f == null) {
        break missingId;
      }

      id = R.id.rv_vehicle_module;
      RecyclerView g = rootView.findViewById(id);
      if (g == null) {
        break missingId;
      }

      id = R.id.rv_vehicle_device;
      RecyclerView h = rootView.findViewById(id);
      if (h == null) {
        break missingId;
      }

      id = R.id.moduleIndicator;
      RecyclerIndicatorView i = rootView.findViewById(id);
      if (i == null) {
        break missingId;
      }

      RecyclerView rvVehicleModule = (RecyclerView) g;

      RecyclerView rvVehicleDevice = (RecyclerView) h;

      return new ServeVehicleFragmentBinding(rootView, c, d, e, f, g, h, i, rvVehicleModule, rvVehicleDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
