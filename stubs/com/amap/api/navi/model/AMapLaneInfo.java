/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.model.AMapLaneInfo (not served): per
 * lane, its background arrows and the arrow to take (255: none).
 */
package com.amap.api.navi.model;

public class AMapLaneInfo {
    public int[] backgroundLane;
    public int[] frontLane;
    public int laneCount;

    public AMapLaneInfo(int[] backgroundLane, int[] frontLane) {
        this.backgroundLane = backgroundLane;
        this.frontLane = frontLane;
        this.laneCount = backgroundLane.length;
    }
}
