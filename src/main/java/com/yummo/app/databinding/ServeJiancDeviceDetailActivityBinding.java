/*
 * Wraps the device detail layout: a switch, an image, two RecyclerViews and two further views, all
 * taken from one inflated LinearLayout root. A caller either calls inflate, which builds the view
 * tree and then delegates to bind, or calls bind directly on a root it inflated itself. The
 * constructor is private, so an instance only comes from bind, and only after every child was
 * found.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for serve_jianc_device_detail_activity.xml (JianChuangDeviceDetailDelegate). */
public final class ServeJiancDeviceDetailActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SwitchCompat swCastNaviMapTypeSwitch;

  @NonNull
  public final View jiancParamBlock;

  @NonNull
  public final ImageView ivBleState;

  @NonNull
  public final ImageView jiancCover;

  @NonNull
  public final RecyclerView serveDeviceFunctionList;

  @NonNull
  public final RecyclerView jiancParamList;

  /**
   * Private, so no caller can build an instance with views that bind has not checked.
   */
  private ServeJiancDeviceDetailActivityBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat swCastNaviMapTypeSwitch, @NonNull View jiancParamBlock, @NonNull ImageView ivBleState, @NonNull ImageView jiancCover, @NonNull RecyclerView serveDeviceFunctionList, @NonNull RecyclerView jiancParamList) {
    this.rootView = rootView;
    this.swCastNaviMapTypeSwitch = swCastNaviMapTypeSwitch;
    this.jiancParamBlock = jiancParamBlock;
    this.ivBleState = ivBleState;
    this.jiancCover = jiancCover;
    this.serveDeviceFunctionList = serveDeviceFunctionList;
    this.jiancParamList = jiancParamList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true, parent must be non-null, because it is used directly in addView.
   */
  @NonNull
  public static ServeJiancDeviceDetailActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only uses parent to produce layout params for the root.
    // Attaching is done separately below, which keeps a single code path for both values of
    // attachToParent.
    View root = inflater.inflate(R.layout.serve_jianc_device_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated root goes through the same checks as any external root, so a layout
    // missing one of the IDs fails here.
    return bind(root);
  }

  @NonNull
  public static ServeJiancDeviceDetailActivityBinding bind(@NonNull View rootView) {
    // Each child is checked in declaration order and throws as soon as one is absent. Only the
    // first missing ID is reported, even if several are missing.
    SwitchCompat swCastNaviMapTypeSwitch = rootView.findViewById(R.id.swCastNaviMapTypeSwitch);
    if (swCastNaviMapTypeSwitch == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.swCastNaviMapTypeSwitch)));
    }
    View jiancParamBlock = rootView.findViewById(R.id.jiancParamBlock);
    if (jiancParamBlock == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.jiancParamBlock)));
    }
    ImageView ivBleState = rootView.findViewById(R.id.ivBleState);
    if (ivBleState == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.ivBleState)));
    }
    ImageView jiancCover = rootView.findViewById(R.id.jiancCover);
    if (jiancCover == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.jiancCover)));
    }
    RecyclerView serveDeviceFunctionList = rootView.findViewById(R.id.serveDeviceFunctionList);
    if (serveDeviceFunctionList == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.serveDeviceFunctionList)));
    }
    RecyclerView jiancParamList = rootView.findViewById(R.id.jiancParamList);
    if (jiancParamList == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.jiancParamList)));
    }
    // The root is cast to LinearLayout, so the layout's top element must be one.
    return new ServeJiancDeviceDetailActivityBinding((LinearLayout) rootView, swCastNaviMapTypeSwitch, jiancParamBlock, ivBleState, jiancCover, serveDeviceFunctionList, jiancParamList);
  }
}
