package com.yummo.app.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for setting_activity.xml (SettingDelegate); the fields keep the names R8 gave them. */
public final class SettingActivityBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final CompoundButton c;

  @NonNull
  public final TextView o;

  @NonNull
  public final View g;

  @NonNull
  public final View h;

  @NonNull
  public final View i;

  public SettingActivityBinding(@NonNull ScrollView rootView, @NonNull CompoundButton c, @NonNull TextView o, @NonNull View g, @NonNull View h, @NonNull View i) {
    this.rootView = rootView;
    this.c = c;
    this.o = o;
    this.g = g;
    this.h = h;
    this.i = i;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settingLogSwitch;
      CompoundButton c = rootView.findViewById(id);
      if (c == null) {
        break missingId;
      }

      id = R.id.settingVersion;
      TextView o = rootView.findViewById(id);
      if (o == null) {
        break missingId;
      }

      id = R.id.settingHiddenG;
      View g = rootView.findViewById(id);
      if (g == null) {
        break missingId;
      }

      id = R.id.settingHiddenH;
      View h = rootView.findViewById(id);
      if (h == null) {
        break missingId;
      }

      id = R.id.settingHiddenI;
      View i = rootView.findViewById(id);
      if (i == null) {
        break missingId;
      }

      return new SettingActivityBinding((ScrollView) rootView, c, o, g, h, i);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
