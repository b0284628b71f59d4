/*
 * Binds the one-TextView layout team_member_item. inflate builds the view from the layout and can
 * add it to a parent. bind wraps the view, and rootView and tvMember are the same TextView,
 * because the layout's root is that view.
 */
package com.norronor.amap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norronor.amap.R;

/** Wrapper class for inflating the layout resources included in team_member_item.xml. */
public final class TeamMemberItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView tvMember;

  public TeamMemberItemBinding(@NonNull TextView rootView, @NonNull TextView tvMember) {
    this.rootView = rootView;
    this.tvMember = tvMember;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamMemberItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeamMemberItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view afterwards, so root is always the item
    // view and not the parent.
    View root = inflater.inflate(R.layout.team_member_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamMemberItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Both fields get the same view; a root of any other type fails with ClassCastException.
    return new TeamMemberItemBinding((TextView) rootView, (TextView) rootView);
  }
}
