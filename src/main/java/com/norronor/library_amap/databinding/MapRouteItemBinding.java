/*
 * Wraps the map_route_item layout, one row of MapRouteAdapter, whose root is itself the single
 * text view.
 */
package com.norronor.library_amap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norronor.library_amap.R;

/** Wrapper class for inflating the layout resources included in map_route_item.xml. */
public final class MapRouteItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  /**
   * Refers to the same TextView object as rootView, so setting text or color on either changes the
   * one view.
   */
  @NonNull
  public final TextView tvRoute;

  public MapRouteItemBinding(@NonNull TextView rootView, @NonNull TextView tvRoute) {
    this.rootView = rootView;
    this.tvRoute = tvRoute;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static MapRouteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapRouteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_route_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapRouteItemBinding bind(@NonNull View rootView) {
    // A null root is reported by name here instead of failing later at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No child lookup is needed because the view passed in is both root and tvRoute. It must be a
    // TextView or the cast throws.
    return new MapRouteItemBinding((TextView) rootView, (TextView) rootView);
  }
}
