/*
 * Holds direct references to the children of an already-inflated layout, so callers skip repeated
 * ID searches. There is no inflate method here; the caller inflates the layout and then passes its
 * root to bind. bind either fills every child field or throws before any instance is built.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.motuofans.app.R;

/** Binding for serve_home_fragment.xml (ServeHomeDelegate). */
public final class ServeHomeFragmentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View titleLayout;

  @NonNull
  public final TextView tvMessageCount;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  public ServeHomeFragmentBinding(@NonNull LinearLayout rootView, @NonNull View titleLayout, @NonNull TextView tvMessageCount, @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.titleLayout = titleLayout;
    this.tvMessageCount = tvMessageCount;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServeHomeFragmentBinding bind(@NonNull View rootView) {
    // Always holds the ID being looked up at the moment, so after a break it names the view that
    // was not found.
    int id;
    // Each failed lookup breaks out of this labeled block. Falling past its end therefore only
    // happens on a miss, and the success path must return from inside it.
    missingId: {
      id = R.id.titleLayout;
      View titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tvMessageCount;
      TextView tvMessageCount = rootView.findViewById(id);
      if (tvMessageCount == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. A root of any other type throws ClassCastException here,
      // not the NullPointerException below.
      return new ServeHomeFragmentBinding((LinearLayout) rootView, titleLayout, tvMessageCount, tabLayout, viewPager);
    }
    // Converts the numeric ID held in id into its resource name, so the message reports which
    // layout entry was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
