/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.model.AMapNaviPath (not served): one
 * planned route as the stand-in AMapNavi computes it.
 */
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final int allLength;
    private final int allTime;
    private final String labels;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength, int allTime, String labels) {
        this.coordList = coordList;
        this.allLength = allLength;
        this.allTime = allTime;
        this.labels = labels;
    }

    /** Metres. */
    public int getAllLength() { return allLength; }

    /** Seconds. */
    public int getAllTime() { return allTime; }

    public List<NaviLatLng> getCoordList() { return coordList; }

    public NaviLatLng getStartPoint() { return coordList.get(0); }

    public NaviLatLng getEndPoint() { return coordList.get(coordList.size() - 1); }

    public String getLabels() { return labels; }
}
