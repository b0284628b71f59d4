/*
 * Binds a FrameLayout-rooted layout with a result TextView, a second FrameLayout container, a
 * title view and an ImageView. bind resolves these four by id in order and casts the root. It
 * throws naming the first id that could not be found.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for qr_code_activity.xml (QrCodeDelegate). */
public final class QrCodeActivityBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView tvResult;

  /**
   * A separate FrameLayout located by id, distinct from rootView unless the root itself carries
   * this id.
   */
  @NonNull
  public final FrameLayout scanContainer;

  @NonNull
  public final View titleView;

  @NonNull
  public final ImageView ivLight;

  public QrCodeActivityBinding(@NonNull FrameLayout rootView, @NonNull TextView tvResult, @NonNull FrameLayout scanContainer,
      @NonNull View titleView, @NonNull ImageView ivLight) {
    this.rootView = rootView;
    this.tvResult = tvResult;
    this.scanContainer = scanContainer;
    this.titleView = titleView;
    this.ivLight = ivLight;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Searches run in the order tvResult, scanContainer, titleView, ivLight.
   */
  @NonNull
  public static QrCodeActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvResult;
      TextView tvResult = rootView.findViewById(id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.scanContainer;
      FrameLayout scanContainer = rootView.findViewById(id);
      if (scanContainer == null) {
        break missingId;
      }

      id = R.id.titleView;
      View titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.ivLight;
      ImageView ivLight = rootView.findViewById(id);
      if (ivLight == null) {
        break missingId;
      }

      // Every child was found when execution reaches here. Only the root cast can still fail.
      return new QrCodeActivityBinding((FrameLayout) rootView, tvResult, scanContainer, titleView, ivLight);
    }
    // Reached only by breaking out of the block above, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
