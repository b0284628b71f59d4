/*
 * Gives typed access to three EditText fields and three ImageView icons beneath a LinearLayout
 * root. bind finds all six by id from an inflated root, the text fields first and then the icons.
 * It builds the binding or throws naming the first id not found. The constructor is public and
 * stores whatever views it is given, in argument order. The binding adds no behaviour linking each
 * field to its icon.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for password_update_activity.xml (PasswordUpdateDelegate). */
public final class PasswordUpdateActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText etOriginPass;

  @NonNull
  public final EditText etNewPass;

  @NonNull
  public final EditText etConfirmNewPass;

  @NonNull
  public final ImageView ivOriginPass;

  @NonNull
  public final ImageView ivNewPass;

  @NonNull
  public final ImageView ivConfirmNewPass;

  /**
   * Each EditText is followed by its matching ImageView in the parameter list, three inputs then
   * three icons. Swapping arguments would silently cross-wire them.
   */
  public PasswordUpdateActivityBinding(@NonNull LinearLayout rootView, @NonNull EditText etOriginPass, @NonNull EditText etNewPass, @NonNull EditText etConfirmNewPass, @NonNull ImageView ivOriginPass, @NonNull ImageView ivNewPass, @NonNull ImageView ivConfirmNewPass) {
    this.rootView = rootView;
    this.etOriginPass = etOriginPass;
    this.etNewPass = etNewPass;
    this.etConfirmNewPass = etConfirmNewPass;
    this.ivOriginPass = ivOriginPass;
    this.ivNewPass = ivNewPass;
    this.ivConfirmNewPass = ivConfirmNewPass;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The order of searches is etOriginPass, etNewPass, etConfirmNewPass, then the three icons. The
   * error always names the earliest missing one.
   */
  @NonNull
  public static PasswordUpdateActivityBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this label skips the constructor, so the method either returns a complete
    // binding or throws.
    missingId: {
      id = R.id.etOriginPass;
      EditText etOriginPass = rootView.findViewById(id);
      if (etOriginPass == null) {
        break missingId;
      }

      id = R.id.etNewPass;
      EditText etNewPass = rootView.findViewById(id);
      if (etNewPass == null) {
        break missingId;
      }

      id = R.id.etConfirmNewPass;
      EditText etConfirmNewPass = rootView.findViewById(id);
      if (etConfirmNewPass == null) {
        break missingId;
      }

      id = R.id.ivOriginPass;
      ImageView ivOriginPass = rootView.findViewById(id);
      if (ivOriginPass == null) {
        break missingId;
      }

      id = R.id.ivNewPass;
      ImageView ivNewPass = rootView.findViewById(id);
      if (ivNewPass == null) {
        break missingId;
      }

      id = R.id.ivConfirmNewPass;
      ImageView ivConfirmNewPass = rootView.findViewById(id);
      if (ivConfirmNewPass == null) {
        break missingId;
      }

      // Casting the root requires it to be a LinearLayout.
      return new PasswordUpdateActivityBinding((LinearLayout) rootView, etOriginPass, etNewPass, etConfirmNewPass, ivOriginPass, ivNewPass, ivConfirmNewPass);
    }
    // getResourceName converts id, which still holds the failed lookup, into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
