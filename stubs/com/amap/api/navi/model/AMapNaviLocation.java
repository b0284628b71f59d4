/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.model.AMapNaviLocation (not served).
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float bearing;

    public AMapNaviLocation(NaviLatLng coord, float bearing) {
        this.coord = coord;
        this.bearing = bearing;
    }

    public NaviLatLng getCoord() { return coord; }

    public float getBearing() { return bearing; }
}
