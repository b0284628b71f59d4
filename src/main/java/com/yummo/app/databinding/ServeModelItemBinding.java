/*
 * Wraps a list item whose whole layout is a single TextView, so the root is the only view held.
 * inflate builds the item and hands it to bind, which does no lookups and only casts.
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

/** Binding for serve_model_item.xml (ServeVehicleModelListDelegate). */
public final class ServeModelItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  public ServeModelItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeModelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_model_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServeModelItemBinding bind(@NonNull View rootView) {
    // A root that is not a TextView fails here with ClassCastException. That is the only check
    // this binding performs.
    return new ServeModelItemBinding((TextView) rootView);
  }
}
