/*
 * Wraps one parameter row: a name label and a value label under a LinearLayout root. inflate
 * creates the row and delegates to bind. bind checks both labels and only then calls the private
 * constructor, so every instance has both views.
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

/** Binding for serve_vehicle_param_item.xml (ServeVehicleParamAdapter). */
public final class ServeVehicleParamItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final TextView tvName;

  /**
   * Private, so only bind can build an instance, and only after both lookups succeeded.
   */
  private ServeVehicleParamItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvValue, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.tvValue = tvValue;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeVehicleParamItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_vehicle_param_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServeVehicleParamItemBinding bind(@NonNull View rootView) {
    // The layout IDs are paramValue and paramName, mapped to tvValue and tvName. The value label
    // is checked first, so it is the one reported if both are missing.
    TextView tvValue = rootView.findViewById(R.id.paramValue);
    if (tvValue == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.paramValue)));
    }
    TextView tvName = rootView.findViewById(R.id.paramName);
    if (tvName == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.paramName)));
    }
    // Requires a LinearLayout root; another type throws ClassCastException.
    return new ServeVehicleParamItemBinding((LinearLayout) rootView, tvValue, tvName);
  }
}
