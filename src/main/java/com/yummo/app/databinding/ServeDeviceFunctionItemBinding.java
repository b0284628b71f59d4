/*
 * Binds a list-item layout with an icon ImageView and a name TextView under a LinearLayout root.
 * inflate creates the tree and calls bind. bind requires both children and throws on the first one
 * absent.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for serve_device_function_item.xml (ServeDeviceFunctionAdapter). */
public final class ServeDeviceFunctionItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvName;

  private ServeDeviceFunctionItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent true needs a non-null parent, because the view is added to it with addView
   * after inflation.
   */
  @NonNull
  public static ServeDeviceFunctionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_device_function_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The icon is looked up before the name, so a layout missing both reports functionIcon.
   */
  @NonNull
  public static ServeDeviceFunctionItemBinding bind(@NonNull View rootView) {
    // Field ivIcon maps to R.id.functionIcon, and tvName further down maps to R.id.functionName.
    ImageView ivIcon = rootView.findViewById(R.id.functionIcon);
    if (ivIcon == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.functionIcon)));
    }
    TextView tvName = rootView.findViewById(R.id.functionName);
    if (tvName == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.functionName)));
    }
    return new ServeDeviceFunctionItemBinding((LinearLayout) rootView, ivIcon, tvName);
  }
}
