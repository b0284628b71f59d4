/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.AMapNaviViewOptions (not served): keeps
 * the map style it is given (a custom style's file is not read).
 */
package com.amap.api.navi;

import com.amap.api.navi.enums.MapStyle;

public class AMapNaviViewOptions {
    private MapStyle mapStyle = MapStyle.AUTO;

    public void setMapStyle(MapStyle mapStyle, String customStylePath) {
        this.mapStyle = mapStyle;
    }

    public MapStyle getMapStyle() {
        return mapStyle;
    }
}
