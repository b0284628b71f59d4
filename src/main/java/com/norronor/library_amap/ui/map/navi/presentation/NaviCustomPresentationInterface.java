/*
 * Declares the callbacks that a custom navigation display receives. These cover its own show and
 * dismiss events, location and guidance updates, paired show and hide calls for lane and junction
 * views, drawing of the car marker and route, and a final teardown.
 */
package com.norronor.library_amap.ui.map.navi.presentation;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

public interface NaviCustomPresentationInterface {


    //屏幕显示回调
    void onShow();

    //屏幕隐藏回调
    void onDismiss();

    //定位位置更新回调
    void onLocationChange(AMapNaviLocation aMapNaviLocation);

    //导航引导信息更新回调
    void onNaviInfoUpdate(NaviInfo naviInfo);

    /**
     * Camera records arrive as an array, so one call can carry several at once.
     */
    void updateCameraInfo(AMapNaviCameraInfo[] aMapCameraInfos);

    void showLaneInfo(AMapLaneInfo aMapLaneInfo);

    void hideLaneInfo();

    /**
     * Each show call in this group has a matching hide call that clears the same view.
     */
    void showCross(AMapNaviCross aMapNaviCross);

    void hideCross();

    void showModeCross(AMapModelCross aMapModelCross);

    void hideModeCross();

    //画出汽车车标
    void drawCarOverlay(NaviLatLng carLocation);

    //开始绘制路线
    void startDrawNaviPathToMap();


    /**
     * Meant as the last callback, after which the implementation releases what it holds.
     */
    void onDestroy();
}
