/*
 * Binds twelve views under a LinearLayout root, including text views, image views, a ViewPager2,
 * two RecyclerViews and a map view. bind walks a parallel id array, storing each lookup result at
 * the same index. It throws on the first null, and then casts each stored view by position into
 * the constructor. Index positions in the id array are therefore the contract between the lookup
 * loop and the constructor call.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.amap.api.maps.MapView;
import com.motuofans.app.R;

/** Binding for serve_fragment.xml (ServeDelegate). */
public final class ServeFragmentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvMessageCount;

  @NonNull
  public final View noVehicle;

  @NonNull
  public final View llVehicle;

  @NonNull
  public final TextView tvVehicleName;

  @NonNull
  public final TextView tvVehicleIndex;

  @NonNull
  public final ImageView ivWifiState;

  @NonNull
  public final ImageView ivBluetoothState;

  @NonNull
  public final ViewPager2 vehicleBanner;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final RecyclerView rvParam;

  @NonNull
  public final RecyclerView moduleList;

  @NonNull
  public final MapView mapView;

  public ServeFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView tvMessageCount, @NonNull View noVehicle,
      @NonNull View llVehicle, @NonNull TextView tvVehicleName, @NonNull TextView tvVehicleIndex,
      @NonNull ImageView ivWifiState, @NonNull ImageView ivBluetoothState, @NonNull ViewPager2 vehicleBanner,
      @NonNull TextView tvAddress, @NonNull RecyclerView rvParam, @NonNull RecyclerView moduleList, @NonNull MapView mapView) {
    this.rootView = rootView;
    this.tvMessageCount = tvMessageCount;
    this.noVehicle = noVehicle;
    this.llVehicle = llVehicle;
    this.tvVehicleName = tvVehicleName;
    this.tvVehicleIndex = tvVehicleIndex;
    this.ivWifiState = ivWifiState;
    this.ivBluetoothState = ivBluetoothState;
    this.vehicleBanner = vehicleBanner;
    this.tvAddress = tvAddress;
    this.rvParam = rvParam;
    this.moduleList = moduleList;
    this.mapView = mapView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeFragmentBinding bind(@NonNull View rootView) {
    // The order of these ids must match the casts below index for index. Moving R.id.ivWifiState
    // away from index 5, for example, makes (ImageView) views[5] act on a different view.
    int[] ids = {R.id.tvMessageCount, R.id.noVehicle, R.id.llVehicle, R.id.tvVehicleName, R.id.tvVehicleIndex,
        R.id.ivWifiState, R.id.ivBluetoothState, R.id.vehicleBanner, R.id.tvAddress, R.id.rvParam, R.id.moduleList, R.id.mapView};
    // Sized from ids, so adding an id grows this array automatically, but the constructor call
    // still needs a matching new argument.
    View[] views = new View[ids.length];
    // Stops at the first null, so at most one missing id is ever reported, the earliest in array
    // order.
    for (int i = 0; i < ids.length; i++) {
      views[i] = rootView.findViewById(ids[i]);
      if (views[i] == null) {
        // Uses ids[i] directly, so no separate tracking variable is needed as in the labeled-block
        // style.
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // Each cast assumes that the view found under that index's id has the declared type, and
    // otherwise throws ClassCastException. Indexes 1 and 2 are passed uncast as plain View.
    return new ServeFragmentBinding((LinearLayout) rootView, (TextView) views[0], views[1], views[2], (TextView) views[3],
        (TextView) views[4], (ImageView) views[5], (ImageView) views[6], (ViewPager2) views[7], (TextView) views[8],
        (RecyclerView) views[9], (RecyclerView) views[10], (MapView) views[11]);
  }
}
