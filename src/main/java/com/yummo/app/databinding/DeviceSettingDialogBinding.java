/*
 * Binds the settings dialog layout: three row containers and the two text labels of the connect
 * rows, under a LinearLayout root. inflate inflates the layout and then binds it. bind checks the
 * five ids in turn and throws, naming the first one absent. The constructor is private, so bind is
 * the only way to get an instance, and every field is non-null.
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

/** Binding for device_setting_dialog.xml (DeviceSettingDelegate). */
public final class DeviceSettingDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The three rows are typed as plain View, so only View members such as click listeners and
   * visibility are usable without a cast.
   */
  @NonNull
  public final View llConnectBle;

  @NonNull
  public final View llConnectWifi;

  @NonNull
  public final View llRemoveDevice;

  /**
   * The two labels sit inside the connect rows and are the only children bound as TextView, so
   * their text can be changed.
   */
  @NonNull
  public final TextView tvConnectBle;

  @NonNull
  public final TextView tvConnectWifi;

  private DeviceSettingDialogBinding(@NonNull LinearLayout rootView, @NonNull View llConnectBle, @NonNull View llConnectWifi, @NonNull View llRemoveDevice, @NonNull TextView tvConnectBle, @NonNull TextView tvConnectWifi) {
    this.rootView = rootView;
    this.llConnectBle = llConnectBle;
    this.llConnectWifi = llConnectWifi;
    this.llRemoveDevice = llRemoveDevice;
    this.tvConnectBle = tvConnectBle;
    this.tvConnectWifi = tvConnectWifi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSettingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attachment follows the flag. attachToParent true
    // with a null parent throws.
    View root = inflater.inflate(R.layout.device_setting_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSettingDialogBinding bind(@NonNull View rootView) {
    // Each lookup throws at once and builds its message from the same id it looked up, so no
    // shared id variable is needed.
    View llConnectBle = rootView.findViewById(R.id.llConnectBle);
    if (llConnectBle == null) {
      // getResourceName gives "package:type/entry", which names the absent view in the exception
      // text.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.llConnectBle)));
    }
    View llConnectWifi = rootView.findViewById(R.id.llConnectWifi);
    if (llConnectWifi == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.llConnectWifi)));
    }
    View llRemoveDevice = rootView.findViewById(R.id.llRemoveDevice);
    if (llRemoveDevice == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.llRemoveDevice)));
    }
    TextView tvConnectBle = rootView.findViewById(R.id.tvConnectBle);
    if (tvConnectBle == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tvConnectBle)));
    }
    TextView tvConnectWifi = rootView.findViewById(R.id.tvConnectWifi);
    if (tvConnectWifi == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tvConnectWifi)));
    }
    // The cast assumes the dialog layout's root is a LinearLayout. Any other root class throws
    // ClassCastException.
    return new DeviceSettingDialogBinding((LinearLayout) rootView, llConnectBle, llConnectWifi, llRemoveDevice, tvConnectBle, tvConnectWifi);
  }
}
