/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.model.AMapNaviCameraInfo (not served):
 * a road camera ahead, its speed limit (km/h) and place.
 */
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
    private final int cameraSpeed;
    private final double x;
    private final double y;

    public AMapNaviCameraInfo(int cameraSpeed, double longitude, double latitude) {
        this.cameraSpeed = cameraSpeed;
        this.x = longitude;
        this.y = latitude;
    }

    public int getCameraSpeed() { return cameraSpeed; }

    /** Longitude. */
    public double getX() { return x; }

    /** Latitude. */
    public double getY() { return y; }
}
