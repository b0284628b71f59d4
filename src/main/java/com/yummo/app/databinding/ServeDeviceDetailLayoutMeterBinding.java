/*
 * Binds seven views beneath a LinearLayout root: a parameter block, three ImageViews, a nested
 * LinearLayout and two RecyclerViews. inflate builds the tree and calls bind. bind looks up each
 * child in field order and throws on the first absent id. The binding is read-only, and its fields
 * are fixed once the private constructor stores them.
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

/** Binding for serve_device_detail_layout_meter.xml (ServeDeviceDetailMeterView). */
public final class ServeDeviceDetailLayoutMeterBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Typed only as View, so callers must cast it themselves to use anything beyond View methods.
   */
  @NonNull
  public final View meterParamBlock;

  @NonNull
  public final ImageView ivBleState;

  @NonNull
  public final ImageView meterCover;

  @NonNull
  public final ImageView ivWifiState;

  /**
   * A LinearLayout found by id inside the root, distinct from rootView unless the root itself
   * carries this id.
   */
  @NonNull
  public final LinearLayout llParamMore;

  @NonNull
  public final RecyclerView meterFunctionList;

  @NonNull
  public final RecyclerView meterParamList;

  /**
   * Private, so instances come only through inflate or bind, which guarantee that every argument
   * is non-null.
   */
  private ServeDeviceDetailLayoutMeterBinding(@NonNull LinearLayout rootView, @NonNull View meterParamBlock, @NonNull ImageView ivBleState, @NonNull ImageView meterCover, @NonNull ImageView ivWifiState, @NonNull LinearLayout llParamMore, @NonNull RecyclerView meterFunctionList, @NonNull RecyclerView meterParamList) {
    this.rootView = rootView;
    this.meterParamBlock = meterParamBlock;
    this.ivBleState = ivBleState;
    this.meterCover = meterCover;
    this.ivWifiState = ivWifiState;
    this.llParamMore = llParamMore;
    this.meterFunctionList = meterFunctionList;
    this.meterParamList = meterParamList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes attachToParent false to the inflater and attaches manually afterwards, so bind always
   * receives the inflated root and not the parent.
   */
  @NonNull
  public static ServeDeviceDetailLayoutMeterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_device_detail_layout_meter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup throws immediately on null. Reordering these blocks changes which id is reported
   * when several are absent.
   */
  @NonNull
  public static ServeDeviceDetailLayoutMeterBinding bind(@NonNull View rootView) {
    // Found by findViewById with View as the target type, so any view class with this id is
    // accepted.
    View meterParamBlock = rootView.findViewById(R.id.meterParamBlock);
    if (meterParamBlock == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.meterParamBlock)));
    }
    ImageView ivBleState = rootView.findViewById(R.id.ivBleState);
    if (ivBleState == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.ivBleState)));
    }
    ImageView meterCover = rootView.findViewById(R.id.meterCover);
    if (meterCover == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.meterCover)));
    }
    ImageView ivWifiState = rootView.findViewById(R.id.ivWifiState);
    if (ivWifiState == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.ivWifiState)));
    }
    LinearLayout llParamMore = rootView.findViewById(R.id.llParamMore);
    if (llParamMore == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.llParamMore)));
    }
    RecyclerView meterFunctionList = rootView.findViewById(R.id.meterFunctionList);
    if (meterFunctionList == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.meterFunctionList)));
    }
    RecyclerView meterParamList = rootView.findViewById(R.id.meterParamList);
    if (meterParamList == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.meterParamList)));
    }
    // Reached only after all seven lookups succeed. The root cast still requires a LinearLayout.
    return new ServeDeviceDetailLayoutMeterBinding((LinearLayout) rootView, meterParamBlock, ivBleState, meterCover, ivWifiState, llParamMore, meterFunctionList, meterParamList);
  }
}
