/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.model.AMapTrafficStatus (not served): a
 * stretch of the route (metres) and its traffic (0 unknown, 1 clear, 2 slow, 3 jammed).
 */
package com.amap.api.navi.model;

public class AMapTrafficStatus {
    private final int length;
    private final int status;

    public AMapTrafficStatus(int length, int status) {
        this.length = length;
        this.status = status;
    }

    public int getLength() { return length; }

    public int getStatus() { return status; }
}
