/*
 * Wraps one row of the search result list: a LinearLayout root with title, distance and address
 * text views. inflate creates the row from map_search_list_item and hands it to bind, which checks
 * that all three children exist before building the binding. A row built any other way can be
 * passed to bind directly.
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

/** Wrapper class for inflating the layout resources included in map_search_list_item.xml. */
public final class MapSearchListItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvAddress;

  public MapSearchListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull TextView tvDistance, @NonNull TextView tvAddress) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvDistance = tvDistance;
    this.tvAddress = tvAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapSearchListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapSearchListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, LayoutInflater returns the row root itself, while passing the
    // parent still gives it matching layout params.
    View root = inflater.inflate(R.layout.map_search_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapSearchListItemBinding bind(@NonNull View rootView) {
    int id;
    // In this labeled block, every missing child jumps straight past the constructor to the error
    // below.
    missingId: {
      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvDistance;
      TextView tvDistance = rootView.findViewById(id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      TextView tvAddress = rootView.findViewById(id);
      if (tvAddress == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded, and the root must be a LinearLayout.
      return new MapSearchListItemBinding((LinearLayout) rootView, tvTitle, tvDistance, tvAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends in the missing view's resource name, e.g. id/tvAddress when the address
    // view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
