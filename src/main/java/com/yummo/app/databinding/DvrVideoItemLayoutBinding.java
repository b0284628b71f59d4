/*
 * Binds a list row that is itself a RecyclerView, so each row of the outer list can hold an inner
 * list. inflate creates the row for a parent, and bind checks that rv can be found and wraps both.
 */
package com.yummo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for dvr_video_item_layout.xml (VehicleDvrAdapter). */
public final class DvrVideoItemLayoutBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rootView;

  @NonNull
  public final RecyclerView rv;

  public DvrVideoItemLayoutBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.rv = rv;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static DvrVideoItemLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params while attachment follows the flag, and adapters creating
    // rows pass false.
    View root = inflater.inflate(R.layout.dvr_video_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DvrVideoItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv;
      // findViewById also matches the view it is called on. If the root carries this id, rv and
      // rootView are the same RecyclerView.
      RecyclerView rv = rootView.findViewById(id);
      if (rv == null) {
        break missingId;
      }

      // The root is cast to RecyclerView, so a layout with another root class throws
      // ClassCastException.
      return new DvrVideoItemLayoutBinding((RecyclerView) rootView, rv);
    }
    // Reached only when rv is absent, and the message then names the missing id in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
