/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.model.NaviInfo (not served): one
 * guidance update (distances in metres, time in seconds).
 */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class NaviInfo {
    private int curStep;
    private String nextRoadName = "";
    private int curStepRetainDistance;
    private int pathRetainDistance;
    private int pathRetainTime;
    private int iconType;
    private Bitmap iconBitmap;

    public int getCurStep() { return curStep; }

    public void setCurStep(int curStep) { this.curStep = curStep; }

    public String getNextRoadName() { return nextRoadName; }

    public void setNextRoadName(String nextRoadName) { this.nextRoadName = nextRoadName; }

    public int getCurStepRetainDistance() { return curStepRetainDistance; }

    public void setCurStepRetainDistance(int d) { this.curStepRetainDistance = d; }

    public int getPathRetainDistance() { return pathRetainDistance; }

    public void setPathRetainDistance(int d) { this.pathRetainDistance = d; }

    public int getPathRetainTime() { return pathRetainTime; }

    public void setPathRetainTime(int t) { this.pathRetainTime = t; }

    /** The turn icon's type (AMap's IconType: 2 left, 3 right, 9 straight, 15 destination ...). */
    public int getIconType() { return iconType; }

    public void setIconType(int iconType) { this.iconType = iconType; }

    public Bitmap getIconBitmap() { return iconBitmap; }

    public void setIconBitmap(Bitmap iconBitmap) { this.iconBitmap = iconBitmap; }
}
