/*
 * Binds a dialog layout whose LinearLayout root holds two RecyclerViews. inflate builds the tree
 * and hands it to bind. bind requires both lists, checking rvParamAdded before rvParamAll, and
 * throws a NullPointerException naming the first absent id.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for param_list_dialog.xml (ParamListDelegate). */
public final class ParamListDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvParamAdded;

  @NonNull
  public final RecyclerView rvParamAll;

  private ParamListDialogBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvParamAdded, @NonNull RecyclerView rvParamAll) {
    this.rootView = rootView;
    this.rvParamAdded = rvParamAdded;
    this.rvParamAll = rvParamAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Layout params come from parent during inflation even though the view is not attached at that
   * point. The view is added only when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static ParamListDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.param_list_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the labeled-block style elsewhere, each lookup throws at once, building its message
   * from the matching id.
   */
  @NonNull
  public static ParamListDialogBinding bind(@NonNull View rootView) {
    RecyclerView rvParamAdded = rootView.findViewById(R.id.rvParamAdded);
    if (rvParamAdded == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.rvParamAdded)));
    }
    // Reached only when rvParamAdded was found, so a layout missing both lists reports
    // rvParamAdded.
    RecyclerView rvParamAll = rootView.findViewById(R.id.rvParamAll);
    if (rvParamAll == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.rvParamAll)));
    }
    return new ParamListDialogBinding((LinearLayout) rootView, rvParamAdded, rvParamAll);
  }
}
