/*
 * Wraps a list item holding a time label and a selection marker under a LinearLayout root. inflate
 * builds the item and passes it to bind. Unlike the other bindings, bind checks nothing beyond the
 * root cast.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for time_right_item.xml (TimeRightAdapter). */
public final class TimeRightItemBinding implements ViewBinding {
  /**
   * The root is stored under this name, not rootView, and getRoot returns it.
   */
  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final View selectedIndicator;

  public TimeRightItemBinding(@NonNull LinearLayout llRoot, @NonNull TextView tvTime, @NonNull View selectedIndicator) {
    this.llRoot = llRoot;
    this.tvTime = tvTime;
    this.selectedIndicator = selectedIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return llRoot;
  }

  @NonNull
  public static TimeRightItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.time_right_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeRightItemBinding bind(@NonNull View rootView) {
    // Passes both lookups straight to the constructor unchecked. A child absent from the layout
    // arrives as null instead of raising a Missing required view exception.
    return new TimeRightItemBinding((LinearLayout) rootView, rootView.findViewById(R.id.tvTime), rootView.findViewById(R.id.selectedIndicator));
  }
}
