/*
 * Wraps the views of the map_point_item layout, one row of MapPointAdapter. inflate builds the
 * view tree and bind finds the two required text views in it. If a view is missing, binding fails
 * at once and names that view, so no field is ever left null.
 */
package com.norronor.library_amap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norronor.library_amap.R;

/** Wrapper class for inflating the layout resources included in map_point_item.xml. */
public final class MapPointItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvPointType;

  @NonNull
  public final TextView tvPointName;

  public MapPointItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPointType, @NonNull TextView tvPointName) {
    this.rootView = rootView;
    this.tvPointType = tvPointType;
    this.tvPointName = tvPointName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapPointItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapPointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that fit it. Attaching is done by
    // addView below, so the binding always wraps the layout's own root, never the parent.
    View root = inflater.inflate(R.layout.map_point_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapPointItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, and the first miss breaks out of this block
    // while id still names that view.
    missingId: {
      id = R.id.tvPointType;
      TextView tvPointType = rootView.findViewById(id);
      if (tvPointType == null) {
        break missingId;
      }

      id = R.id.tvPointName;
      TextView tvPointName = rootView.findViewById(id);
      if (tvPointName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new MapPointItemBinding((LinearLayout) rootView, tvPointType, tvPointName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
