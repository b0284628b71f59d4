/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.AMapNaviListener (not served): the
 * callbacks the app takes, each with an empty default.
 */
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

/**
 * Each callback has an empty body here, so an implementer may skip any of them; the SDK's own
 * listener makes its callbacks abstract, and it has more of them.
 */
public interface AMapNaviListener {
    default void onCalculateRouteSuccess(AMapCalcRouteResult result) {}

    default void onCalculateRouteFailure(AMapCalcRouteResult result) {}

    default void onStartNavi(int type) {}

    default void onLocationChange(AMapNaviLocation location) {}

    default void onNaviInfoUpdate(NaviInfo naviInfo) {}

    default void onArriveDestination() {}

    default void showCross(AMapNaviCross cross) {}

    default void hideCross() {}

    default void showModeCross(AMapModelCross cross) {}

    default void hideModeCross() {}

    default void showLaneInfo(AMapLaneInfo laneInfo) {}

    default void hideLaneInfo() {}

    default void updateCameraInfo(AMapNaviCameraInfo[] infos) {}
}
