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

  @NonNull
  public final View c;

  @NonNull
  public final ImageView d;

  @NonNull
  public final ImageView e;

  @NonNull
  public final ImageView f;

  @NonNull
  public final LinearLayout g;

  @NonNull
  public final RecyclerView h;

  @NonNull
  public final RecyclerView i;

  private ServeDeviceDetailLayoutMeterBinding(@NonNull LinearLayout rootView, @NonNull View c, @NonNull ImageView d, @NonNull ImageView e, @NonNull ImageView f, @NonNull LinearLayout g, @NonNull RecyclerView h, @NonNull RecyclerView i) {
    this.rootView = rootView;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
    this.g = g;
    this.h = h;
    this.i = i;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeDeviceDetailLayoutMeterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_device_detail_layout_meter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServeDeviceDetailLayoutMeterBinding bind(@NonNull View rootView) {
    View c = rootView.findViewById(R.id.meterParamBlock);
    if (c == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.meterParamBlock)));
    }
    ImageView d = rootView.findViewById(R.id.ivBleState);
    if (d == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.ivBleState)));
    }
    ImageView e = rootView.findViewById(R.id.meterCover);
    if (e == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.meterCover)));
    }
    ImageView f = rootView.findViewById(R.id.ivWifiState);
    if (f == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.ivWifiState)));
    }
    LinearLayout g = rootView.findViewById(R.id.llParamMore);
    if (g == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.llParamMore)));
    }
    RecyclerView h = rootView.findViewById(R.id.meterFunctionList);
    if (h == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.meterFunctionList)));
    }
    RecyclerView i = rootView.findViewById(R.id.meterParamList);
    if (i == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.meterParamList)));
    }
    return new ServeDeviceDetailLayoutMeterBinding((LinearLayout) rootView, c, d, e, f, g, h, i);
  }
}
