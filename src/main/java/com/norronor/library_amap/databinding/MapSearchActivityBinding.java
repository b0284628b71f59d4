/*
 * Holds the views of the map_search_activity layout: a keyword box, a frame for keyword content
 * and a result list. bind looks up the three children in the order etKeyword, flKeywords, rvSearch
 * and stops at the first that is absent, so the thrown message names only that one.
 */
package com.norronor.library_amap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norronor.library_amap.R;

/** Wrapper class for inflating the layout resources included in map_search_activity.xml. */
public final class MapSearchActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText etKeyword;

  @NonNull
  public final FrameLayout flKeywords;

  @NonNull
  public final RecyclerView rvSearch;

  public MapSearchActivityBinding(@NonNull LinearLayout rootView, @NonNull EditText etKeyword, @NonNull FrameLayout flKeywords, @NonNull RecyclerView rvSearch) {
    this.rootView = rootView;
    this.etKeyword = etKeyword;
    this.flKeywords = flKeywords;
    this.rvSearch = rvSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapSearchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapSearchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned root is the layout's own LinearLayout; addView
    // then attaches it when requested.
    View root = inflater.inflate(R.layout.map_search_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapSearchActivityBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the missing view for the error
    // message.
    int id;
    missingId: {
      id = R.id.etKeyword;
      EditText etKeyword = rootView.findViewById(id);
      if (etKeyword == null) {
        break missingId;
      }

      id = R.id.flKeywords;
      FrameLayout flKeywords = rootView.findViewById(id);
      if (flKeywords == null) {
        break missingId;
      }

      id = R.id.rvSearch;
      // The assignment casts to RecyclerView, so the layout must declare that class under this id
      // or a ClassCastException is thrown.
      RecyclerView rvSearch = rootView.findViewById(id);
      if (rvSearch == null) {
        break missingId;
      }

      return new MapSearchActivityBinding((LinearLayout) rootView, etKeyword, flKeywords, rvSearch);
    }
    // getResourceName turns the numeric id into its package:type/name form, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
