/*
 * Binds a list-item layout whose LinearLayout root holds one TextView. inflate creates the view
 * tree and then delegates to bind, which resolves the text view and wraps it.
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

/** Binding for param_drag_item.xml (DragParamAddedAdapter, DragParamAllAdapter). */
public final class ParamDragItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvName;

  /**
   * Private, so instances come only from inflate or bind.
   */
  private ParamDragItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false and adds the view afterwards when asked. Passing true with
   * a null parent fails at addView.
   */
  @NonNull
  public static ParamDragItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.param_drag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParamDragItemBinding bind(@NonNull View rootView) {
    // The field is named tvName but the view is looked up under R.id.paramDragName.
    TextView tvName = rootView.findViewById(R.id.paramDragName);
    if (tvName == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.paramDragName)));
    }
    return new ParamDragItemBinding((LinearLayout) rootView, tvName);
  }
}
