/*
 * Binds a list row whose root is a TextView showing a date. inflate creates the row for a parent,
 * and bind checks that tvDate can be found and wraps both.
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

/** Binding for dvr_date_item_layout.xml (VehicleDvrAdapter). */
public final class DvrDateItemLayoutBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView tvDate;

  public DvrDateItemLayoutBinding(@NonNull TextView rootView, @NonNull TextView tvDate) {
    this.rootView = rootView;
    this.tvDate = tvDate;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DvrDateItemLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params while attachment follows the flag. A RecyclerView row must
    // be created unattached, which passing false gives.
    View root = inflater.inflate(R.layout.dvr_date_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DvrDateItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvDate;
      // findViewById also matches the view it is called on. If the root itself carries this id,
      // tvDate and rootView are the same object.
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      // The root is cast to TextView, so a layout with another root class throws
      // ClassCastException.
      return new DvrDateItemLayoutBinding((TextView) rootView, tvDate);
    }
    // Reached only when tvDate is absent, and the message then names that id in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
