/*
 * Holds a settings screen's toggle, version label and three further views, under a ScrollView
 * root. bind resolves them in order and either returns a full instance or throws naming the first
 * ID it could not find.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for setting_activity.xml (SettingDelegate). */
public final class SettingActivityBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  /**
   * Typed as CompoundButton, so the layout may use any subclass such as a Switch or CheckBox.
   */
  @NonNull
  public final CompoundButton settingLogSwitch;

  @NonNull
  public final TextView settingVersion;

  /**
   * Held as a plain View. This field and the next two are only known by their IDs, so any view
   * type may sit behind them.
   */
  @NonNull
  public final View settingHiddenG;

  @NonNull
  public final View settingHiddenH;

  @NonNull
  public final View settingHiddenI;

  public SettingActivityBinding(@NonNull ScrollView rootView, @NonNull CompoundButton settingLogSwitch, @NonNull TextView settingVersion, @NonNull View settingHiddenG, @NonNull View settingHiddenH, @NonNull View settingHiddenI) {
    this.rootView = rootView;
    this.settingLogSwitch = settingLogSwitch;
    this.settingVersion = settingVersion;
    this.settingHiddenG = settingHiddenG;
    this.settingHiddenH = settingHiddenH;
    this.settingHiddenI = settingHiddenI;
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
      CompoundButton settingLogSwitch = rootView.findViewById(id);
      if (settingLogSwitch == null) {
        break missingId;
      }

      id = R.id.settingVersion;
      TextView settingVersion = rootView.findViewById(id);
      if (settingVersion == null) {
        break missingId;
      }

      id = R.id.settingHiddenG;
      View settingHiddenG = rootView.findViewById(id);
      if (settingHiddenG == null) {
        break missingId;
      }

      id = R.id.settingHiddenH;
      View settingHiddenH = rootView.findViewById(id);
      if (settingHiddenH == null) {
        break missingId;
      }

      id = R.id.settingHiddenI;
      View settingHiddenI = rootView.findViewById(id);
      if (settingHiddenI == null) {
        break missingId;
      }

      // Reached only after all five children are found. The root must be a ScrollView or the cast
      // throws.
      return new SettingActivityBinding((ScrollView) rootView, settingLogSwitch, settingVersion, settingHiddenG, settingHiddenH, settingHiddenI);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
