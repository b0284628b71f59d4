/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.animation.Animation (not served).
 */
package com.amap.api.maps.model.animation;

public abstract class Animation {
    private long duration;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
