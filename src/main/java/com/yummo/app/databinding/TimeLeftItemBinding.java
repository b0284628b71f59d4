/*
 * Wraps a list item whose layout is one TextView. inflate builds it and hands it to bind, which
 * also resolves tvDate by ID.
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

/** Binding for time_left_item.xml (TimeLeftAdapter). */
public final class TimeLeftItemBinding implements ViewBinding {
  /**
   * Because a TextView has no children, findViewById on it can only match the view itself. After a
   * successful bind, rootView and tvDate are therefore the same object.
   */
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView tvDate;

  public TimeLeftItemBinding(@NonNull TextView rootView, @NonNull TextView tvDate) {
    this.rootView = rootView;
    this.tvDate = tvDate;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeLeftItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.time_left_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeLeftItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvDate;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      // Reached only when the root's own ID is tvDate. A TextView root with any other ID ends in
      // the missing-view exception.
      return new TimeLeftItemBinding((TextView) rootView, tvDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
