/*
 * Draws the navigation state onto a secondary display as a Presentation. The caller pushes
 * location, guidance, lane, junction and camera updates into it, and it forwards each one to the
 * NaviPresentationBinding views and to three map overlays. onCreate must run first: it inflates
 * the binding, readies the map view and creates the camera overlay that the other methods use. The
 * car overlay exists only after drawCarOverlay, and startDrawNaviPathToMap takes the route from
 * the shared AMapNavi instance.
 */
package com.norronor.library_amap.ui.map.navi.presentation;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.norronor.common.ParamSettings;
import com.norronor.library_amap.R;
import com.norronor.library_amap.databinding.NaviPresentationBinding;
import com.norronor.library_amap.ui.map.widget.AMapCameraOverlay;
import com.norronor.library_amap.ui.map.widget.CarOverlay;
import com.norronor.library_amap.utils.map.NaviUtil;

/**
 * The device's navigation screen: the map following the car along the route, the next turn, its
 * road and distance, lanes and junction pictures, and what is left of the route.
 */
public class NaviPresentation extends Presentation implements NaviCustomPresentationInterface {
    public NaviPresentationBinding viewBinding;
    public AMapNavi mAMapNavi;
    public CarOverlay carOverlay;
    public RouteOverLay routeOverLay;
    public AMapCameraOverlay cameraOverlay;

    public NaviPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewBinding = NaviPresentationBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());
        viewBinding.naviView.onCreate(savedInstanceState);
        viewBinding.naviView.getMap().setMapType(AMap.MAP_TYPE_NAVI);
        mAMapNavi = AMapNavi.getInstance(getContext());
        cameraOverlay = new AMapCameraOverlay(getContext());
    }

    @Override
    public void onShow() {
        // onShow and onDismiss let the caller drive the Presentation's own show and dismiss
        // through the interface.
        show();
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // Until drawCarOverlay has run, carOverlay is null and the whole update is ignored, route
        // progress included.
        if (carOverlay != null) {
            LatLng latLng = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
            carOverlay.draw(viewBinding.naviView.getMap(), latLng, location.getBearing());
            // Keeps the car centred at ParamSettings.mapZoom with a tilt of 30 and the car's
            // bearing, so the map turns with the heading.
            viewBinding.naviView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(latLng, ParamSettings.mapZoom, 30, location.getBearing())));
            // Moves the route overlay's progress along the polyline to the car's new location.
            if (routeOverLay != null) {
                routeOverLay.updatePolyline(location);
            }
        }
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // A bitmap supplied by the guidance takes precedence; otherwise the turn view draws its
        // own icon for the icon type.
        if (naviInfo.getIconBitmap() != null) {
            viewBinding.nextTurnTipView.setIconBitmap(naviInfo.getIconBitmap());
        } else {
            viewBinding.nextTurnTipView.setIconType(naviInfo.getIconType());
        }
        viewBinding.tvNextRoadDistance.setText(NaviUtil.formatKMStringBuilder(naviInfo.getCurStepRetainDistance()));
        viewBinding.tvNextRoadName.setText(naviInfo.getNextRoadName());
        // The two format arguments of navi_path_retain get the remaining distance and the
        // remaining time, each formatted by NaviUtil.
        viewBinding.tvPathRetain.setText(getContext().getString(R.string.navi_path_retain,
                NaviUtil.formatKM(naviInfo.getPathRetainDistance()), NaviUtil.formatHourMin(naviInfo.getPathRetainTime())));
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapCameraInfos) {
        cameraOverlay.draw(viewBinding.naviView.getMap(), aMapCameraInfos);
    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
        // The lane picture for this update is built before the view is made visible.
        viewBinding.driveWayView.buildDriveWay(aMapLaneInfo);
        viewBinding.driveWayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLaneInfo() {
        viewBinding.driveWayView.hide();
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        viewBinding.zoomInIntersectionView.setIntersectionBitMap(aMapNaviCross);
        viewBinding.zoomInIntersectionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCross() {
        viewBinding.zoomInIntersectionView.setVisibility(View.GONE);
    }

    /** The 3D junction model is not drawn on this screen; the junction picture stands for it. */
    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
    }

    /**
     * There is nothing to hide, since showModeCross draws nothing.
     */
    @Override
    public void hideModeCross() {
    }

    @Override
    public void drawCarOverlay(NaviLatLng carLocation) {
        // Starts the camera at the car with north up (bearing 0); onLocationChange then turns it
        // with the car.
        viewBinding.naviView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(carLocation.getLatitude(), carLocation.getLongitude()), ParamSettings.mapZoom, 30, 0)));
        // Each call makes a fresh CarOverlay, which onLocationChange and startDrawNaviPathToMap
        // use from then on.
        carOverlay = new CarOverlay(getContext(), viewBinding.naviView);
        carOverlay.draw(viewBinding.naviView.getMap(), new LatLng(carLocation.getLatitude(), carLocation.getLongitude()), 0);
    }

    @Override
    public void startDrawNaviPathToMap() {
        AMapNaviPath path = mAMapNavi.getNaviPath();
        if (path != null) {
            // The route overlay is made once and afterwards only given the current path, so
            // drawing again after a new route reuses it.
            if (routeOverLay == null) {
                routeOverLay = new RouteOverLay(viewBinding.naviView.getMap(), path, getContext());
            }
            routeOverLay.setAMapNaviPath(path);
            routeOverLay.addToMap();
            // The end marker is set only if drawCarOverlay ran before this call.
            if (carOverlay != null) {
                carOverlay.setEndPoi(new LatLng(path.getEndPoint().getLatitude(), path.getEndPoint().getLongitude()));
            }
        }
    }

    @Override
    public void onDestroy() {
        viewBinding.naviView.onDestroy();
        if (carOverlay != null) {
            carOverlay.destroy();
        }
        if (routeOverLay != null) {
            routeOverLay.destroy();
        }
        // No null check is needed here, because onCreate creates cameraOverlay unconditionally.
        cameraOverlay.destroy();
    }
}
