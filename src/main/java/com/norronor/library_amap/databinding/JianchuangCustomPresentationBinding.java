/*
 * Gives typed, final access to the views of the jianchuang_custom_presentation layout, so callers
 * don't repeat findViewById lookups. Either inflate method builds the layout and passes its root
 * to bind. bind finds all eighteen child views by id in a fixed order and stops at the first one
 * that is missing. The constructor only stores the views it is given, and no field changes after
 * that. The root must be a ConstraintLayout, because bind casts it.
 */
package com.norronor.library_amap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.TextureMapView;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.TrafficProgressBar;
import com.norronor.library_amap.R;
import com.norronor.library_amap.ui.map.widget.DriveWayLinear;
import com.norronor.library_amap.ui.map.widget.ZoomInIntersectionView;

/** Wrapper class for inflating the layout resources included in jianchuang_custom_presentation.xml. */
public final class JianchuangCustomPresentationBinding implements ViewBinding {
  /**
   * Root of the inflated layout. getRoot returns it, and bind fills it by casting whatever view it
   * receives.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final DriveWayLinear driveWayView;

  @NonNull
  public final DriveWayLinear driveWayView2;

  @NonNull
  public final ConstraintLayout layoutNextRoad;

  @NonNull
  public final ConstraintLayout layoutNextRoad2;

  @NonNull
  public final LinearLayout layoutSuspend;

  @NonNull
  public final LinearLayout llDriveWay;

  @NonNull
  public final TextureMapView naviView;

  @NonNull
  public final NextTurnTipView nextTurnTipView;

  @NonNull
  public final NextTurnTipView nextTurnTipView2;

  @NonNull
  public final TrafficProgressBar trafficBar;

  @NonNull
  public final TextView tvEnterInto;

  @NonNull
  public final TextView tvNextRoadDistance;

  @NonNull
  public final TextView tvNextRoadDistance2;

  @NonNull
  public final TextView tvNextRoadName;

  @NonNull
  public final TextView tvNextRoadName2;

  @NonNull
  public final TextView tvPathRetainDistance;

  @NonNull
  public final TextView tvPathRetainTime;

  @NonNull
  public final ZoomInIntersectionView zoomInIntersectionView;

  /**
   * Only stores references and checks nothing. bind is the path that confirms every view exists
   * before calling it, so other callers must pass views from one hierarchy themselves.
   */
  public JianchuangCustomPresentationBinding(@NonNull ConstraintLayout rootView,
      @NonNull DriveWayLinear driveWayView, @NonNull DriveWayLinear driveWayView2,
      @NonNull ConstraintLayout layoutNextRoad, @NonNull ConstraintLayout layoutNextRoad2,
      @NonNull LinearLayout layoutSuspend, @NonNull LinearLayout llDriveWay,
      @NonNull TextureMapView naviView, @NonNull NextTurnTipView nextTurnTipView,
      @NonNull NextTurnTipView nextTurnTipView2, @NonNull TrafficProgressBar trafficBar,
      @NonNull TextView tvEnterInto, @NonNull TextView tvNextRoadDistance,
      @NonNull TextView tvNextRoadDistance2, @NonNull TextView tvNextRoadName,
      @NonNull TextView tvNextRoadName2, @NonNull TextView tvPathRetainDistance,
      @NonNull TextView tvPathRetainTime, @NonNull ZoomInIntersectionView zoomInIntersectionView) {
    this.rootView = rootView;
    this.driveWayView = driveWayView;
    this.driveWayView2 = driveWayView2;
    this.layoutNextRoad = layoutNextRoad;
    this.layoutNextRoad2 = layoutNextRoad2;
    this.layoutSuspend = layoutSuspend;
    this.llDriveWay = llDriveWay;
    this.naviView = naviView;
    this.nextTurnTipView = nextTurnTipView;
    this.nextTurnTipView2 = nextTurnTipView2;
    this.trafficBar = trafficBar;
    this.tvEnterInto = tvEnterInto;
    this.tvNextRoadDistance = tvNextRoadDistance;
    this.tvNextRoadDistance2 = tvNextRoadDistance2;
    this.tvNextRoadName = tvNextRoadName;
    this.tvNextRoadName2 = tvNextRoadName2;
    this.tvPathRetainDistance = tvPathRetainDistance;
    this.tvPathRetainTime = tvPathRetainTime;
    this.zoomInIntersectionView = zoomInIntersectionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout_ attributes have nothing to resolve against, so the
   * caller must set layout params when it adds the view.
   */
  @NonNull
  public static JianchuangCustomPresentationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JianchuangCustomPresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attachment is asked for. The parent still
    // supplies layout params, and the view is then added by hand below. A null parent combined
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.jianchuang_custom_presentation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing view throws only after the root is already in
    // the parent.
    return bind(root);
  }

  @NonNull
  public static JianchuangCustomPresentationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Labelled block: each failed lookup breaks out to the throw below. Only reaching the return
    // inside proves that all eighteen views were found.
    missingId: {
      // The lookup order decides which id is reported. If both driveWayView and trafficBar are
      // absent, the error names driveWayView, because the block exits at the first null.
      id = R.id.driveWayView;
      DriveWayLinear driveWayView = rootView.findViewById(id);
      if (driveWayView == null) {
        break missingId;
      }

      id = R.id.driveWayView2;
      DriveWayLinear driveWayView2 = rootView.findViewById(id);
      if (driveWayView2 == null) {
        break missingId;
      }

      id = R.id.layoutNextRoad;
      ConstraintLayout layoutNextRoad = rootView.findViewById(id);
      if (layoutNextRoad == null) {
        break missingId;
      }

      id = R.id.layoutNextRoad2;
      ConstraintLayout layoutNextRoad2 = rootView.findViewById(id);
      if (layoutNextRoad2 == null) {
        break missingId;
      }

      id = R.id.layoutSuspend;
      LinearLayout layoutSuspend = rootView.findViewById(id);
      if (layoutSuspend == null) {
        break missingId;
      }

      id = R.id.llDriveWay;
      LinearLayout llDriveWay = rootView.findViewById(id);
      if (llDriveWay == null) {
        break missingId;
      }

      id = R.id.naviView;
      TextureMapView naviView = rootView.findViewById(id);
      if (naviView == null) {
        break missingId;
      }

      id = R.id.nextTurnTipView;
      NextTurnTipView nextTurnTipView = rootView.findViewById(id);
      if (nextTurnTipView == null) {
        break missingId;
      }

      id = R.id.nextTurnTipView2;
      NextTurnTipView nextTurnTipView2 = rootView.findViewById(id);
      if (nextTurnTipView2 == null) {
        break missingId;
      }

      id = R.id.trafficBar;
      TrafficProgressBar trafficBar = rootView.findViewById(id);
      if (trafficBar == null) {
        break missingId;
      }

      id = R.id.tvEnterInto;
      TextView tvEnterInto = rootView.findViewById(id);
      if (tvEnterInto == null) {
        break missingId;
      }

      id = R.id.tvNextRoadDistance;
      TextView tvNextRoadDistance = rootView.findViewById(id);
      if (tvNextRoadDistance == null) {
        break missingId;
      }

      id = R.id.tvNextRoadDistance2;
      TextView tvNextRoadDistance2 = rootView.findViewById(id);
      if (tvNextRoadDistance2 == null) {
        break missingId;
      }

      id = R.id.tvNextRoadName;
      TextView tvNextRoadName = rootView.findViewById(id);
      if (tvNextRoadName == null) {
        break missingId;
      }

      id = R.id.tvNextRoadName2;
      TextView tvNextRoadName2 = rootView.findViewById(id);
      if (tvNextRoadName2 == null) {
        break missingId;
      }

      id = R.id.tvPathRetainDistance;
      TextView tvPathRetainDistance = rootView.findViewById(id);
      if (tvPathRetainDistance == null) {
        break missingId;
      }

      id = R.id.tvPathRetainTime;
      TextView tvPathRetainTime = rootView.findViewById(id);
      if (tvPathRetainTime == null) {
        break missingId;
      }

      id = R.id.zoomInIntersectionView;
      ZoomInIntersectionView zoomInIntersectionView = rootView.findViewById(id);
      if (zoomInIntersectionView == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout. Any other root type throws
      // ClassCastException here, after every lookup has passed.
      return new JianchuangCustomPresentationBinding((ConstraintLayout) rootView, driveWayView,
          driveWayView2, layoutNextRoad, layoutNextRoad2, layoutSuspend, llDriveWay, naviView,
          nextTurnTipView, nextTurnTipView2, trafficBar, tvEnterInto, tvNextRoadDistance,
          tvNextRoadDistance2, tvNextRoadName, tvNextRoadName2, tvPathRetainDistance,
          tvPathRetainTime, zoomInIntersectionView);
    }
    // id holds the last id tried, which is the missing one. getResourceName turns it into its
    // qualified name of the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view surfaces as a NullPointerException whose message names that view,
    // whether the call came from bind or from inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
