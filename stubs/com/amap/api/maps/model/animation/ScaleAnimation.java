/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.animation.ScaleAnimation (not served):
 * the stand-in map does not animate; it keeps the scales.
 */
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
    public final float fromX, toX, fromY, toY;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }
}
