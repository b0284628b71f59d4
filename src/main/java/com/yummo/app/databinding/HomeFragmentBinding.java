/*
 * Holds typed references to the views of an already-inflated layout whose root is a
 * SmartRefreshLayout. The static bind method is the only shown way to build it from a root view.
 * bind looks up twenty descendant views by resource id, in declaration order, and stops at the
 * first one not found. It then either passes them all, plus the cast root, to the constructor, or
 * throws naming the id that failed. Callers keep the returned instance and read its public final
 * fields. Each field keeps the view it was given for the life of the object.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for home_fragment.xml (HomeDelegate). */
public final class HomeFragmentBinding implements ViewBinding {
  /**
   * The layout root itself, taken from bind's argument by a cast rather than by an id lookup.
   */
  @NonNull
  public final SmartRefreshLayout rootView;

  /**
   * Found by id beneath the root. View.findViewById also checks the view it is called on, so if
   * the root carries this id, this field and rootView are the same object.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final View toolbarSpace;

  @NonNull
  public final View headerSearch;

  @NonNull
  public final View collapsedSearch;

  @NonNull
  public final View titleBar;

  @NonNull
  public final ImageView ivTitleIcon;

  @NonNull
  public final TextView tvMoodTitle;

  @NonNull
  public final TextView tvMoodDesc;

  @NonNull
  public final TextView tvUnreadCount;

  @NonNull
  public final Banner headBanner;

  @NonNull
  public final Banner roundBanner;

  @NonNull
  public final RecyclerView rvModel;

  @NonNull
  public final RecyclerView rvHomeModule;

  @NonNull
  public final RecyclerView rvMoLvDaRen;

  @NonNull
  public final RecyclerView rvMoLvChina;

  @NonNull
  public final View moLvDaRenLayout;

  @NonNull
  public final View moLvChinaLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Public and does no checking of its own, so a caller that bypasses bind must supply every view
   * non-null and in this exact argument order.
   */
  public HomeFragmentBinding(@NonNull SmartRefreshLayout rootView, @NonNull SmartRefreshLayout refreshLayout, @NonNull AppBarLayout appBarLayout, @NonNull View toolbarSpace, @NonNull View headerSearch, @NonNull View collapsedSearch, @NonNull View titleBar, @NonNull ImageView ivTitleIcon, @NonNull TextView tvMoodTitle, @NonNull TextView tvMoodDesc, @NonNull TextView tvUnreadCount, @NonNull Banner headBanner, @NonNull Banner roundBanner, @NonNull RecyclerView rvModel, @NonNull RecyclerView rvHomeModule, @NonNull RecyclerView rvMoLvDaRen, @NonNull RecyclerView rvMoLvChina, @NonNull View moLvDaRenLayout, @NonNull View moLvChinaLayout, @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.appBarLayout = appBarLayout;
    this.toolbarSpace = toolbarSpace;
    this.headerSearch = headerSearch;
    this.collapsedSearch = collapsedSearch;
    this.titleBar = titleBar;
    this.ivTitleIcon = ivTitleIcon;
    this.tvMoodTitle = tvMoodTitle;
    this.tvMoodDesc = tvMoodDesc;
    this.tvUnreadCount = tvUnreadCount;
    this.headBanner = headBanner;
    this.roundBanner = roundBanner;
    this.rvModel = rvModel;
    this.rvHomeModule = rvHomeModule;
    this.rvMoLvDaRen = rvMoLvDaRen;
    this.rvMoLvChina = rvMoLvChina;
    this.moLvDaRenLayout = moLvDaRenLayout;
    this.moLvChinaLayout = moLvChinaLayout;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  /**
   * Narrows the ViewBinding return type to SmartRefreshLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public SmartRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Requires that rootView is already inflated. Lookups run in a fixed order, so when several
   * views are absent, only the first one in that order is reported.
   */
  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so after the block exits early it still names the view that
    // was not found.
    int id;
    // Each null check breaks out of this labeled block and skips the return, so control falls
    // through to the throw below with id still set.
    missingId: {
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbarSpace;
      View toolbarSpace = rootView.findViewById(id);
      if (toolbarSpace == null) {
        break missingId;
      }

      id = R.id.headerSearch;
      View headerSearch = rootView.findViewById(id);
      if (headerSearch == null) {
        break missingId;
      }

      id = R.id.collapsedSearch;
      View collapsedSearch = rootView.findViewById(id);
      if (collapsedSearch == null) {
        break missingId;
      }

      id = R.id.titleBar;
      View titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.ivTitleIcon;
      ImageView ivTitleIcon = rootView.findViewById(id);
      if (ivTitleIcon == null) {
        break missingId;
      }

      id = R.id.tvMoodTitle;
      TextView tvMoodTitle = rootView.findViewById(id);
      if (tvMoodTitle == null) {
        break missingId;
      }

      id = R.id.tvMoodDesc;
      TextView tvMoodDesc = rootView.findViewById(id);
      if (tvMoodDesc == null) {
        break missingId;
      }

      id = R.id.tvUnreadCount;
      TextView tvUnreadCount = rootView.findViewById(id);
      if (tvUnreadCount == null) {
        break missingId;
      }

      id = R.id.headBanner;
      Banner headBanner = rootView.findViewById(id);
      if (headBanner == null) {
        break missingId;
      }

      id = R.id.roundBanner;
      Banner roundBanner = rootView.findViewById(id);
      if (roundBanner == null) {
        break missingId;
      }

      id = R.id.rvModel;
      RecyclerView rvModel = rootView.findViewById(id);
      if (rvModel == null) {
        break missingId;
      }

      id = R.id.rvHomeModule;
      RecyclerView rvHomeModule = rootView.findViewById(id);
      if (rvHomeModule == null) {
        break missingId;
      }

      id = R.id.rvMoLvDaRen;
      RecyclerView rvMoLvDaRen = rootView.findViewById(id);
      if (rvMoLvDaRen == null) {
        break missingId;
      }

      id = R.id.rvMoLvChina;
      RecyclerView rvMoLvChina = rootView.findViewById(id);
      if (rvMoLvChina == null) {
        break missingId;
      }

      id = R.id.moLvDaRenLayout;
      View moLvDaRenLayout = rootView.findViewById(id);
      if (moLvDaRenLayout == null) {
        break missingId;
      }

      id = R.id.moLvChinaLayout;
      View moLvChinaLayout = rootView.findViewById(id);
      if (moLvChinaLayout == null) {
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

      // Reached only when all twenty lookups succeeded. The cast throws ClassCastException if the
      // root is not a SmartRefreshLayout.
      return new HomeFragmentBinding((SmartRefreshLayout) rootView, refreshLayout, appBarLayout, toolbarSpace, headerSearch, collapsedSearch, titleBar, ivTitleIcon, tvMoodTitle, tvMoodDesc, tvUnreadCount, headBanner, roundBanner, rvModel, rvHomeModule, rvMoLvDaRen, rvMoLvChina, moLvDaRenLayout, moLvChinaLayout, tabLayout, viewPager);
    }
    // Turns the numeric id into its full resource name, so the exception message reads as a layout
    // id instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers that want to survive a layout without one of
    // these views must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
