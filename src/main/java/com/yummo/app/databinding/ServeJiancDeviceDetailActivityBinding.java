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
  public final SwitchCompat b;

  @NonNull
  public final View d;

  @NonNull
  public final ImageView e;

  @NonNull
  public final ImageView f;

  @NonNull
  public final RecyclerView i;

  @NonNull
  public final RecyclerView j;

  @NonNull
  public final SwitchCompat swCastNaviMapTypeSwitch;

  @NonNull
  public final RecyclerView serveDeviceFunctionList;

  private ServeJiancDeviceDetailActivityBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat b, @NonNull View d, @NonNull ImageView e, @NonNull ImageView f, @NonNull RecyclerView i, @NonNull RecyclerView j, @NonNull SwitchCompat swCastNaviMapTypeSwitch, @NonNull RecyclerView serveDeviceFunctionList) {
    this.rootView = rootView;
    this.b = b;
    this.d = d;
    this.e = e;
    this.f = f;
    this.i = i;
    this.j = j;
    this.swCastNaviMapTypeSwitch = swCastNaviMapTypeSwitch;
    this.serveDeviceFunctionList = serveDeviceFunctionList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeJiancDeviceDetailActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.serve_jianc_device_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServeJiancDeviceDetailActivityBinding bind(@NonNull View rootView) {
    SwitchCompat b = rootView.findViewById(R.id.swCastNaviMapTypeSwitch);
    if (b == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.swCastNaviMapTypeSwitch)));
    }
    View d = rootView.findViewById(R.id.jiancParamBlock);
    if (d == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.jiancParamBlock)));
    }
    ImageView e = rootView.findViewById(R.id.ivBleState);
    if (e == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.ivBleState)));
    }
    ImageView f = rootView.findViewById(R.id.jiancCover);
    if (f == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.jiancCover)));
    }
    RecyclerView i = rootView.findViewById(R.id.serveDeviceFunctionList);
    if (i == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.serveDeviceFunctionList)));
    }
    RecyclerView j = rootView.findViewById(R.id.jiancParamList);
    if (j == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.jiancParamList)));
    }
    return new ServeJiancDeviceDetailActivityBinding((LinearLayout) rootView, b, d, e, f, i, j, b, i);
  }
}
