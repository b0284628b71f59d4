/*
 * Holds the views of the navi_presentation layout: a FrameLayout root with seven required
 * children. Among them are a TextureMapView and a NextTurnTipView from the AMap SDK, plus
 * DriveWayLinear and ZoomInIntersectionView from this library, so the layout must declare each id
 * with a matching class. inflate and bind follow one path: inflate the layout, then let bind
 * resolve all seven children by id, returning the full binding or throwing for the first one not
 * found.
 */
package com.norronor.library_amap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.TextureMapView;
import com.amap.api.navi.view.NextTurnTipView;
import com.norronor.library_amap.R;
import com.norronor.library_amap.ui.map.widget.DriveWayLinear;
import com.norronor.library_amap.ui.map.widget.ZoomInIntersectionView;

/** Wrapper class for inflating the layout resources included in navi_presentation.xml. */
public final class NaviPresentationBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final DriveWayLinear driveWayView;

  @NonNull
  public final TextureMapView naviView;

  @NonNull
  public final NextTurnTipView nextTurnTipView;

  @NonNull
  public final TextView tvNextRoadDistance;

  @NonNull
  public final TextView tvNextRoadName;

  @NonNull
  public final TextView tvPathRetain;

  @NonNull
  public final ZoomInIntersectionView zoomInIntersectionView;

  /**
   * Takes views that were already found, without checking them; bind is the path that guarantees
   * none is null.
   */
  public NaviPresentationBinding(@NonNull FrameLayout rootView, @NonNull DriveWayLinear driveWayView,
      @NonNull TextureMapView naviView, @NonNull NextTurnTipView nextTurnTipView,
      @NonNull TextView tvNextRoadDistance, @NonNull TextView tvNextRoadName,
      @NonNull TextView tvPathRetain, @NonNull ZoomInIntersectionView zoomInIntersectionView) {
    this.rootView = rootView;
    this.driveWayView = driveWayView;
    this.naviView = naviView;
    this.nextTurnTipView = nextTurnTipView;
    this.tvNextRoadDistance = tvNextRoadDistance;
    this.tvNextRoadName = tvNextRoadName;
    this.tvPathRetain = tvPathRetain;
    this.zoomInIntersectionView = zoomInIntersectionView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NaviPresentationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NaviPresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the result is the layout root; attachment, if asked for,
    // happens through addView.
    View root = inflater.inflate(R.layout.navi_presentation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NaviPresentationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order starting at driveWayView, so when several views are missing only
    // the first in this order is reported.
    missingId: {
      id = R.id.driveWayView;
      DriveWayLinear driveWayView = rootView.findViewById(id);
      if (driveWayView == null) {
        break missingId;
      }

      id = R.id.naviView;
      // The assignment casts to the field type, so a view of another class under this id throws
      // ClassCastException instead of breaking out.
      TextureMapView naviView = rootView.findViewById(id);
      if (naviView == null) {
        break missingId;
      }

      id = R.id.nextTurnTipView;
      NextTurnTipView nextTurnTipView = rootView.findViewById(id);
      if (nextTurnTipView == null) {
        break missingId;
      }

      id = R.id.tvNextRoadDistance;
      TextView tvNextRoadDistance = rootView.findViewById(id);
      if (tvNextRoadDistance == null) {
        break missingId;
      }

      id = R.id.tvNextRoadName;
      TextView tvNextRoadName = rootView.findViewById(id);
      if (tvNextRoadName == null) {
        break missingId;
      }

      id = R.id.tvPathRetain;
      TextView tvPathRetain = rootView.findViewById(id);
      if (tvPathRetain == null) {
        break missingId;
      }

      id = R.id.zoomInIntersectionView;
      ZoomInIntersectionView zoomInIntersectionView = rootView.findViewById(id);
      if (zoomInIntersectionView == null) {
        break missingId;
      }

      // All seven views were found, and the root cast requires a FrameLayout at the top of the
      // layout.
      return new NaviPresentationBinding((FrameLayout) rootView, driveWayView, naviView,
          nextTurnTipView, tvNextRoadDistance, tvNextRoadName, tvPathRetain, zoomInIntersectionView);
    }
    // id still holds the id of the lookup that failed, and it is turned into a resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
