/*
 * Binds a LinearLayout-rooted layout holding a cover ImageView and a RecyclerView. inflate creates
 * the view tree and delegates to bind. bind requires both children and throws as soon as one is
 * absent.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for serve_device_detail_layout_comm.xml (ServeDeviceDetailCommView). */
public final class ServeDeviceDetailLayoutCommBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final RecyclerView paramList;

  private ServeDeviceDetailLayoutCommBinding(@NonNull LinearLayout rootView, @NonNull ImageView cover, @NonNull RecyclerView paramList) {
    this.rootView = rootView;
    this.cover = cover;
    this.paramList = paramList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and then adds to parent only when requested, so layout params come from
   * parent even when it stays unattached.
   */
  @NonNull
  public static ServeDeviceDetailLayoutCommBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_device_detail_layout_comm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Cover is checked before the list, so a layout missing both reports commCover.
   */
  @NonNull
  public static ServeDeviceDetailLayoutCommBinding bind(@NonNull View rootView) {
    // Field cover maps to R.id.commCover. Renaming either side alone keeps compiling but changes
    // which view is bound.
    ImageView cover = rootView.findViewById(R.id.commCover);
    if (cover == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.commCover)));
    }
    // Field paramList maps to R.id.commParamList, again with a different name from the id.
    RecyclerView paramList = rootView.findViewById(R.id.commParamList);
    if (paramList == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.commParamList)));
    }
    return new ServeDeviceDetailLayoutCommBinding((LinearLayout) rootView, cover, paramList);
  }
}
