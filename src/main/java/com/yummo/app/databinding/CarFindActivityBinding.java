/*
 * Holds the map view and info text of the car-finding layout, whose root is a FrameLayout. inflate
 * builds the layout and hands it to bind. bind looks up both children by id and throws on the
 * first one missing, so both fields are non-null afterwards.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.MapView;
import com.motuofans.app.R;

/** Wrapper class for inflating the layout resources included in car_find_activity.xml. */
public final class CarFindActivityBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView tvMapInfo;

  public CarFindActivityBinding(@NonNull FrameLayout rootView, @NonNull MapView mapView, @NonNull TextView tvMapInfo) {
    this.rootView = rootView;
    this.mapView = mapView;
    this.tvMapInfo = tvMapInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CarFindActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent layout params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CarFindActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still applies the parent's layout params but returns the
    // layout's own root rather than the parent. addView attaches it only when asked, and
    // attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.car_find_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CarFindActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // MapView is checked first, so when both ids are absent the error names mapView.
      id = R.id.mapView;
      MapView mapView = rootView.findViewById(id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tvMapInfo;
      TextView tvMapInfo = rootView.findViewById(id);
      if (tvMapInfo == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout. Any other root class throws
      // ClassCastException here.
      return new CarFindActivityBinding((FrameLayout) rootView, mapView, tvMapInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
