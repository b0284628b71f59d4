/*
 * Base for live navigation output threads: it holds the map size, capture scale, display density,
 * communication service, callback and presentation, and exposes them through final getters and
 * setters. The constructor derives the density from the map size, then sets it to 480 for two
 * product models; for one of them it also doubles the map size and halves the image scale. Each
 * navigation event from NaviAllCustomInterface goes to the presentation when one has been set, and
 * is dropped otherwise. Hooks such as startLive, showPresentation and onDestroy are empty here and
 * left for overriding.
 */
package com.norronor.library_amap.ui.map.navi.liveadapter;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.norronor.common.ParamSettings;
import com.norronor.comunication.wifi.CommunicationService;
import com.norronor.emuns.ProductModelEnum;
import com.norronor.library_amap.model.enums.NaviModelEnum;
import com.norronor.library_amap.ui.map.navi.presentation.NaviAllCustomInterface;
import com.norronor.library_amap.ui.map.navi.presentation.NaviCustomPresentationInterface;
import com.norronor.library_amap.utils.DeviceUtils;
import com.norronor.util.YMLogUtils;

/**
 * Thread.run is not overridden here, so only a subclass gives this thread work to do.
 */
public class BaseLiveThread extends Thread implements NaviAllCustomInterface {
    /**
     * Becomes 0.25 for JianChuangSpp, because the constructor divides it by 2.
     */
    public float imageScale = 0.5f; //将截取的图片进行缩放 1/2 倍
    /**
     * Width and height in pixels; for JianChuangSpp they hold twice the constructor arguments,
     * e.g. 960 becomes 1920.
     */
    public int mapWidth;
    public int mapHeight;
    public final AppCompatActivity context;
    public NaviModelEnum curMapNaviType;
    public int densityDpi;
    public CommunicationService communicationService;
    public LiveCallBackListener liveCallBack;
    public NaviCustomPresentationInterface presentation;
    /**
     * Last position given through setPointLatLng or setCurrentLatLng, which both assign it.
     */
    public NaviLatLng pointLatLng;

    public BaseLiveThread(AppCompatActivity context, int mapWidth, int mapHeight, NaviModelEnum curMapNaviType,
            CommunicationService service) {
        super();
        this.context = context;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.curMapNaviType = curMapNaviType;
        this.communicationService = service;
        // Computed from the undoubled arguments; the two product branches below replace it with
        // 480.
        this.densityDpi = DeviceUtils.calculateDisplayDpi(mapWidth, mapHeight);
        // Some product models use a fixed density; JianChuangSpp also renders at double size
        ProductModelEnum productModel = ProductModelEnum.of(ParamSettings.deviceProductModel);
        // Example: a 960x540 map gives fields of 1920x1080, and imageScale drops from 0.5 to 0.25.
        if (productModel == ProductModelEnum.JianChuangSpp) {
            this.mapWidth = mapWidth * 2;
            this.mapHeight = mapHeight * 2;
            this.imageScale /= 2.0f;
            this.densityDpi = 480;
        } else if (productModel == ProductModelEnum.BiaoZhi_Circle) {
            this.densityDpi = 480;
        }
        // mapWidth and mapHeight here are the constructor parameters, which shadow the fields, so
        // for JianChuangSpp the log shows the undoubled size while densityDpi is the field value.
        YMLogUtils.writeLog("BaseLiveThread",
                "mapWidth is " + mapWidth + ", mapHeight is " + mapHeight + ", densityDpi is " + densityDpi);
    }

    public final CommunicationService getCommunicationService() {
        return communicationService;
    }

    public final void setCommunicationService(CommunicationService communicationService) {
        this.communicationService = communicationService;
    }

    public final AppCompatActivity getContext() {
        return context;
    }

    public final NaviModelEnum getCurMapNaviType() {
        return curMapNaviType;
    }

    public final void setCurMapNaviType(NaviModelEnum curMapNaviType) {
        this.curMapNaviType = curMapNaviType;
    }

    public final int getDensityDpi() {
        return densityDpi;
    }

    public final void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public final float getImageScale() {
        return imageScale;
    }

    public final void setImageScale(float imageScale) {
        this.imageScale = imageScale;
    }

    public final LiveCallBackListener getLiveCallBack() {
        return liveCallBack;
    }

    /**
     * setLiveCallBack and setLiveCallBackListener assign the same field, so the later call wins.
     */
    public final void setLiveCallBack(LiveCallBackListener liveCallBack) {
        this.liveCallBack = liveCallBack;
    }

    public final void setLiveCallBackListener(LiveCallBackListener callback) {
        this.liveCallBack = callback;
    }

    public final int getMapHeight() {
        return mapHeight;
    }

    public final void setMapHeight(int mapHeight) {
        this.mapHeight = mapHeight;
    }

    public final int getMapWidth() {
        return mapWidth;
    }

    public final void setMapWidth(int mapWidth) {
        this.mapWidth = mapWidth;
    }

    public final NaviLatLng getPointLatLng() {
        return pointLatLng;
    }

    public final void setPointLatLng(NaviLatLng pointLatLng) {
        this.pointLatLng = pointLatLng;
    }

    public final NaviCustomPresentationInterface getPresentation() {
        return presentation;
    }

    public final void setPresentation(NaviCustomPresentationInterface presentation) {
        this.presentation = presentation;
    }

    /**
     * Empty hook; the base class neither stores lastNaviInfo nor reacts to it.
     */
    public void updateLastNaviInfo(NaviInfo lastNaviInfo) {
    }

    /**
     * Returns EmptyType unless overridden.
     */
    public NaviModelEnum updateHandleMapNaviType() {
        return NaviModelEnum.EmptyType;
    }

    public void startLive() {
    }

    public void showPresentation() {
    }

    /**
     * Same effect as setPointLatLng.
     */
    public void setCurrentLatLng(NaviLatLng latLng) {
        this.pointLatLng = latLng;
    }

    public void onDestroy() {
    }

    /**
     * Each forwarding method reads presentation once into a local, so a setPresentation(null) from
     * another thread between the null check and the call cannot cause a NullPointerException; with
     * no presentation the event is simply dropped.
     */
    @Override
    public void hideCross() {
        NaviCustomPresentationInterface presentation = this.presentation;
        if (presentation != null) {
            presentation.hideCross();
        }

    }

    @Override
    public void hideModeCross() {
        NaviCustomPresentationInterface presentation = this.presentation;
        if (presentation != null) {
            presentation.hideModeCross();
        }

    }

    @Override
    public void hideLaneInfo() {
        NaviCustomPresentationInterface presentation = this.presentation;
        if (presentation != null) {
            presentation.hideLaneInfo();
        }

    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        NaviCustomPresentationInterface presentation = this.presentation;
        if (presentation != null) {
            presentation.onLocationChange(location);
        }

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        NaviCustomPresentationInterface presentation = this.presentation;
        if (presentation != null) {
            presentation.onNaviInfoUpdate(naviInfo);
        }

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        NaviCustomPresentationInterface presentation = this.presentation;
        if (presentation != null) {
            presentation.showCross(aMapNaviCross);
        }

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
        NaviCustomPresentationInterface presentation = this.presentation;
        if (presentation != null) {
            presentation.showModeCross(aMapModelCross);
        }

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
        NaviCustomPresentationInterface presentation = this.presentation;
        if (presentation != null) {
            presentation.showLaneInfo(aMapLaneInfo);
        }

    }

    /**
     * The array overload forwards to the presentation, unlike the single-camera overload below,
     * which does nothing.
     */
    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] infos) {
        NaviCustomPresentationInterface presentation = this.presentation;
        if (presentation != null) {
            presentation.updateCameraInfo(infos);
        }

    }

    public void updateCameraInfo(AMapNaviCameraInfo naviCameraInfo) {
    }

    /**
     * Single-method listener held in liveCallBack; nothing in this class invokes it.
     */
    public interface LiveCallBackListener {
        void updateNaviTypeState(int naviTypeState);
    }
}
