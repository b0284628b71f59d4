/*
 * Binds a nested list row whose root is a TextView showing a time. inflate creates the row for a
 * parent, and bind checks that tvTime can be found and wraps both.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for dvr_video_child_item.xml (VehicleDvrAdapter.DvrVideoAdapter). */
public final class DvrVideoChildItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView tvTime;

  public DvrVideoChildItemBinding(@NonNull TextView rootView, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DvrVideoChildItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params while attachment follows the flag. Rows given to a
    // RecyclerView must be created unattached, so adapters pass false.
    View root = inflater.inflate(R.layout.dvr_video_child_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DvrVideoChildItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvTime;
      // findViewById also matches the view it is called on. If the root carries this id, tvTime
      // and rootView are the same object.
      TextView tvTime = rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      // The root is cast to TextView, so a layout with another root class throws
      // ClassCastException.
      return new DvrVideoChildItemBinding((TextView) rootView, tvTime);
    }
    // Reached only when tvTime is absent, and the message then names the missing id in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
