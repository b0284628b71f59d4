/*
 * Binds a layout with a title view, a search field and a clear control under a LinearLayout root.
 * bind finds the three in order and throws on the first one absent, so a returned instance always
 * holds all of them.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for test_driver_activity.xml (TestDriverDelegate). */
public final class TestDriverActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View titleView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final View vClearSearch;

  public TestDriverActivityBinding(@NonNull LinearLayout rootView, @NonNull View titleView, @NonNull EditText etSearch, @NonNull View vClearSearch) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.etSearch = etSearch;
    this.vClearSearch = vClearSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestDriverActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.titleView;
      View titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = rootView.findViewById(id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.vClearSearch;
      View vClearSearch = rootView.findViewById(id);
      if (vClearSearch == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise ClassCastException is thrown here.
      return new TestDriverActivityBinding((LinearLayout) rootView, titleView, etSearch, vClearSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
