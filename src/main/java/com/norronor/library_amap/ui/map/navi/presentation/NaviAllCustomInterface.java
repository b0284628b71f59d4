/*
 * Declares the guidance events a navigation presentation receives: location and trip info updates,
 * show and hide pairs for junction pictures, 3D junction models and lanes, and the road camera
 * list.
 */
package com.norronor.library_amap.ui.map.navi.presentation;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

/**
 * The navigation updates a live stream passes on to the presentation it shows on the device.
 */
public interface NaviAllCustomInterface {

    void hideCross();

    void hideModeCross();

    void hideLaneInfo();

    void onLocationChange(AMapNaviLocation location);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void showCross(AMapNaviCross aMapNaviCross);

    void showModeCross(AMapModelCross aMapModelCross);

    void showLaneInfo(AMapLaneInfo aMapLaneInfo);

    /**
     * NaviPresentation replaces all camera markers with each array it gets here.
     */
    void updateCameraInfo(AMapNaviCameraInfo[] infos);
}
