/*
 * Ties the general map layout to typed references for its map view and two lists, and checks every
 * required view once, at bind time. Both inflate overloads inflate without attaching, attach by
 * hand if asked, and then call bind. bind looks up each ID in turn and builds the holder only when
 * all three views are found; otherwise it throws, naming the first one missing.
 */
package com.norronor.library_amap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.MapView;
import com.norronor.library_amap.R;

/** Wrapper class for inflating the layout resources included in general_map_activity.xml. */
public final class GeneralMapActivityBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final RecyclerView rvPoint;

  @NonNull
  public final RecyclerView rvRoute;

  public GeneralMapActivityBinding(@NonNull FrameLayout rootView, @NonNull MapView mapView, @NonNull RecyclerView rvPoint, @NonNull RecyclerView rvRoute) {
    this.rootView = rootView;
    this.mapView = mapView;
    this.rvPoint = rvPoint;
    this.rvRoute = rvRoute;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeneralMapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeneralMapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the new root is returned rather than the parent, then
    // adds it by hand below.
    View root = inflater.inflate(R.layout.general_map_activity, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this line throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeneralMapActivityBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one error path while id still holds the ID
    // that failed.
    missingId: {
      // Lookups run in the order mapView, rvPoint, rvRoute, so the first missing one is the one
      // reported.
      id = R.id.mapView;
      MapView mapView = rootView.findViewById(id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.rvPoint;
      RecyclerView rvPoint = rootView.findViewById(id);
      if (rvPoint == null) {
        break missingId;
      }

      id = R.id.rvRoute;
      RecyclerView rvRoute = rootView.findViewById(id);
      if (rvRoute == null) {
        break missingId;
      }

      // The cast expects the layout root to be a FrameLayout; any other root throws
      // ClassCastException.
      return new GeneralMapActivityBinding((FrameLayout) rootView, mapView, rvPoint, rvRoute);
    }
    // getResourceName turns the failing ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
